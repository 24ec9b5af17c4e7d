package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner

import edu.ua.caps.algoTraffic.models.local.AlgoApiResponse
import edu.ua.caps.algoTraffic.models.video.ATCamera
import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.cacheables.CacheableTripPlannerRoute

/**
 * Performs actual fetch for route ATCameras
 *
 * @param previousAlgoApiResponse Response object used to track previous responses
 * @param cacheableRoute Wrapper object with route backing fields from which to fetch ATCameras
 *
 * @return [AlgoApiResponse] wrapping the [ATCamera]s of this route
 */
internal suspend fun TripPlannerViewModel.fetchRouteCameras(
    previousAlgoApiResponse: AlgoApiResponse<List<ATCamera>>,
    cacheableRoute: CacheableTripPlannerRoute,
) = repository.getRoutesCameras(previousAlgoApiResponse, algoAccessToken, cacheableRoute.route.id)
