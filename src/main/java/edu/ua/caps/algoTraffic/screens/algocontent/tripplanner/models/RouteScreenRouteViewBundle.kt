/*
 * Pairs one cached route with its wrapped traffic events and optional cameras, and derives the
 * counts that RouteGroup.build reads.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models

import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.cacheables.CacheableTripPlannerCameras
import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.cacheables.CacheableTripPlannerRoute
import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.cacheables.CacheableTripPlannerTrafficEvent

data class RouteScreenRouteViewBundle(
    val route: CacheableTripPlannerRoute,
    val trafficEventBundle: List<RouteScreenViewBundle<CacheableTripPlannerTrafficEvent>>,
    val cameras: CacheableTripPlannerCameras?
) {
    val numberOfTrafficEvents: Int get() = trafficEventBundle.size
    /**
     * Unlike the plain size, this skips events whose object is null or fails isValid().
     */
    val numberOfValidTrafficEvents: Int get() = trafficEventBundle.count { it.routeScreenObject?.isValid() == true }
    /**
     * This is zero when cameras or its camera list is null.
     */
    val numberOfCameras: Int get() = cameras?.listOfCameras?.size ?: 0
}
