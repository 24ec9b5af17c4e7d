/*
 * Fetches each route's traffic events layer concurrently and returns the responses in the same
 * order as the input routes. Inside coroutineScope, one async fetch starts per route, and awaitAll
 * suspends until every fetch finishes. If any fetch throws, the other fetches are cancelled and
 * the error is rethrown. An empty route list returns an empty list.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner

import edu.ua.caps.algoTraffic.models.local.AlgoApiResponse
import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.cacheables.CacheableTripPlannerRoute

import io.github.dellisd.spatialk.geojson.FeatureCollection

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * Performs fetch for all route traffic events layers
 */
internal suspend fun TripPlannerViewModel.fetchAllRouteTrafficEventsLayers(
    cacheableTripPlannerRoutes: List<CacheableTripPlannerRoute>,
    previousAlgoApiResponse: AlgoApiResponse<FeatureCollection>,
): List<AlgoApiResponse<FeatureCollection>> = coroutineScope {
    // Fetch traffic events layer async for each route
    cacheableTripPlannerRoutes.map { cacheableRoute ->
        async {
            // Every call gets the same previousAlgoApiResponse, and only the route differs.
            fetchRouteTrafficEventsLayer(
                previousAlgoApiResponse = previousAlgoApiResponse,
                cacheableRoute = cacheableRoute,
            )
        }
    }.awaitAll()
}
