/*
 * Pairs an optional camera with an optional route. isValid reports whether both are set, and build
 * wraps construction so that any exception yields null.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.cacheables

import edu.ua.caps.algoTraffic.models.video.ATCamera

data class CacheableTripPlannerCamera(
    val linkedRoute: CacheableTripPlannerRoute? = null,
    val camera: ATCamera? = null
) {
    /**
     * Both fields default to null, so an instance built with no arguments is invalid.
     */
    fun isValid(): Boolean {
        return linkedRoute != null && camera != null
    }

    companion object {
        fun build(
            linkedRoute: CacheableTripPlannerRoute? = null, camera: ATCamera? = null
        ): CacheableTripPlannerCamera? {
            return try {
                CacheableTripPlannerCamera(
                    linkedRoute = linkedRoute, camera = camera
                )
            } catch (e: Exception) {
               null
            }
        }
    }
}
