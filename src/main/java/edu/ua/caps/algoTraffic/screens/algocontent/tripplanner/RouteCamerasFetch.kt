/*
 * Binds a trip planner view model to a fixed list of cached routes so that camera lookup for those
 * routes can run later as a suspending call.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner

import edu.ua.caps.algoTraffic.models.local.AlgoApiResponse
import edu.ua.caps.algoTraffic.models.video.ATCamera
import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.cacheables.CacheableTripPlannerRoute

/**
 * Each call returns a list of responses, and any of them may carry a null camera list.
 */
class RouteCamerasFetch(private val viewModel: TripPlannerViewModel,
                        private val routeList: List<CacheableTripPlannerRoute>)
{
    // The first parameter keeps its default value
    suspend operator fun invoke(): List<AlgoApiResponse<List<ATCamera>?>> =
        viewModel.getRouteCameras(cacheableTripPlannerRoute = routeList)
}
