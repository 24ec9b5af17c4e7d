/*
 * Binds a trip planner view model to a fixed list of cached routes so that their traffic event
 * layers can be fetched later by invoking this object.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner

import edu.ua.caps.algoTraffic.models.local.AlgoApiResponse
import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.cacheables.CacheableTripPlannerRoute

import io.github.dellisd.spatialk.geojson.FeatureCollection

/**
 * Each response in the returned list may hold a null feature collection.
 */
class RouteTrafficEventsFetch(private val viewModel: TripPlannerViewModel,
                              private val routeList: List<CacheableTripPlannerRoute>
)
{
    // The first parameter keeps its default value
    suspend operator fun invoke(): List<AlgoApiResponse<FeatureCollection?>> =
        viewModel.getRouteTrafficEventsLayer(cacheableTripPlannerRoute = routeList)
}
