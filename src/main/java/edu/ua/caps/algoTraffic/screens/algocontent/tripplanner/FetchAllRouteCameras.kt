package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner

import edu.ua.caps.algoTraffic.models.local.AlgoApiResponse
import edu.ua.caps.algoTraffic.models.video.ATCamera
import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.cacheables.CacheableTripPlannerRoute

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * Performs fetch for all cacheable route ATCameras
 *
 * @param cacheableTripPlannerRoutes Wrapper objects containing all found route backing fields from
 * which to fetch cameras
 * @param previousAlgoApiResponse Response object used to track previous responses
 *
 * @return List of [AlgoApiResponse]s wrapping found [ATCamera]s from all routes in given
 * [cacheableTripPlannerRoutes]
 */
internal suspend fun TripPlannerViewModel.fetchAllRouteCameras(
    cacheableTripPlannerRoutes: List<CacheableTripPlannerRoute>,
    previousAlgoApiResponse: AlgoApiResponse<List<ATCamera>>,
): List<AlgoApiResponse<List<ATCamera>>> = coroutineScope {
    // Fetch cameras async for each route
    cacheableTripPlannerRoutes.map { cacheableRoute ->
        async {
            // awaitAll keeps route order, so result i belongs to route i, and no routes gives an
            // empty list. All fetches share one previous response. If one throws, coroutineScope
            // cancels the others and rethrows.
            fetchRouteCameras(
                previousAlgoApiResponse = previousAlgoApiResponse,
                cacheableRoute = cacheableRoute,
            )
        }
    }.awaitAll()
}
