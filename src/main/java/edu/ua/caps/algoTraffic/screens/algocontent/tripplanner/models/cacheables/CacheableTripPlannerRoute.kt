/*
 * Ties one decoded GeoJSON feature to the route that was decoded from its data property.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.cacheables

import edu.ua.caps.algoTraffic.models.local.DecodableFeature
import edu.ua.caps.algoTraffic.models.route.ATRoute

data class CacheableTripPlannerRoute(
    val decodedFeature: DecodableFeature,
    val route: ATRoute,
)
