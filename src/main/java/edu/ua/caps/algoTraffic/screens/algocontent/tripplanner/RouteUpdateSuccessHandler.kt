package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner

import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.cacheables.CacheableTripPlannerRoutes

/**
 * Pass a successfully built set of routes on to the view model for processing
 */
class RouteUpdateSuccessHandler(private val viewModel: TripPlannerViewModel) {

    /**
     * Suspending, so it fits the onSuccess type that RouteResponseHandler expects.
     */
    suspend operator fun invoke(routes: CacheableTripPlannerRoutes)
    {
        viewModel.processPostRoutesSuccessResult(routes)
    }
}
