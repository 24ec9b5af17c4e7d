/*
 * Bundles one route response: the routes plus traffic-event and camera lists that default to
 * empty. Callers use the two checks to learn whether any route came back and whether any
 * traffic-event entry passes its own isValid check.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models

import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.cacheables.CacheableTripPlannerCameras
import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.cacheables.CacheableTripPlannerRoutes
import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.cacheables.CacheableTripPlannerTrafficEvents

data class FullRouteRequestResult(
    val cacheableTripPlannerRoutes: CacheableTripPlannerRoutes,
    val listOfCacheableTripPlannerTrafficEvents: List<CacheableTripPlannerTrafficEvents?> = listOf(),
    val listOfCacheableTripPlannerCameras: List<CacheableTripPlannerCameras> = listOf()
) {

    /**
     * False for an empty route list.
     */
    fun doRoutesExist(): Boolean {
        return cacheableTripPlannerRoutes.listOfCacheableTripPlannerRoute.isNotEmpty()
    }

    fun containsValidTrafficEvents(): Boolean {
        // Null entries (possible when the list comes from Java) count as not valid
        return listOfCacheableTripPlannerTrafficEvents.any {
            // An empty list also yields false.
            it?.isValid() == true
        }
    }
}
