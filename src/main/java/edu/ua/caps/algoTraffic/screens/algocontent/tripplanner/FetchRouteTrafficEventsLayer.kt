package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner

import edu.ua.caps.algoTraffic.models.local.AlgoApiResponse
import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.cacheables.CacheableTripPlannerRoute

import io.github.dellisd.spatialk.geojson.FeatureCollection

/**
 * Performs actual fetch for route traffic events FeatureCollection
 */
internal suspend fun TripPlannerViewModel.fetchRouteTrafficEventsLayer(
    previousAlgoApiResponse: AlgoApiResponse<FeatureCollection>,
    cacheableRoute: CacheableTripPlannerRoute,
) = repository.getRoutesTrafficEventsLayer(
    previousAlgoApiResponse,
    cacheableRoute.route.id,
)
