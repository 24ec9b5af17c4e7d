/*
 * Fetches traffic events and cameras for a set of routes and hands the combined result to a
 * callback. Both fetches start concurrently in the receiver scope and are awaited before any
 * merging begins. Each fetch result is then matched to its route by list index. Traffic events
 * keep one slot per route, with null where nothing came back. Cameras keep only the routes that
 * had data. The result wraps the original routes object together with both lists.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner

import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.FullRouteRequestResult
import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.cacheables.CacheableTripPlannerCameras
import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.cacheables.CacheableTripPlannerRoutes
import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.cacheables.CacheableTripPlannerTrafficEvents

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * Starts coroutines to gather the traffic events and cameras for every route
 * Waits for both results and then passes the combined result to onCompletion
 */
internal suspend fun CoroutineScope.startRouteCreation(
    cacheableTripPlannerRoutes: CacheableTripPlannerRoutes,
    onCompletion: suspend (
            FullRouteRequestResult,
        ) -> Unit,
    model: TripPlannerViewModel,
) {
    val cacheableTripPlannerRouteList = cacheableTripPlannerRoutes.listOfCacheableTripPlannerRoute

    // async launches this fetch without waiting, so the cameras fetch below runs alongside it and
    // the total wait is set by the slower of the two.
    val trafficEventsJob =
        async {
            RouteTrafficEventsFetch(
                model,
                cacheableTripPlannerRouteList,
            )()
        }

    val camerasJob =
        async {
            RouteCamerasFetch(
                model,
                cacheableTripPlannerRouteList,
            )()
        }

    // Both awaits must finish before merging, and a failure thrown by either fetch surfaces here,
    // so onCompletion is not reached.
    val tripPlannerTrafficEventsList = trafficEventsJob.await()
    val tripPlannerCamerasList = camerasJob.await()

    val finalTrafficEvents: MutableList<CacheableTripPlannerTrafficEvents?> = mutableListOf()
    // A null entry keeps the list the same length as the routes, so index i still refers to route
    // i; with 3 routes and 2 responses the list is [e0, e1, null].
    cacheableTripPlannerRouteList.forEachIndexed { index, cacheableTripPlannerRoute ->
        val trafficEventsResponse = tripPlannerTrafficEventsList.getOrNull(index)

        val cacheableTripPlannerTrafficEvent =
            if (trafficEventsResponse != null) {
                CacheableTripPlannerTrafficEvents.build(
                    cacheableTripPlannerRoute,
                    trafficEventsResponse,
                )
            } else {
                null
            }

        finalTrafficEvents.add(cacheableTripPlannerTrafficEvent)
    }

    val finalCameras: MutableList<CacheableTripPlannerCameras> = mutableListOf()
    cacheableTripPlannerRouteList.forEachIndexed { index, cacheableTripPlannerRoute ->
        val tripPlannerCamerasListResponse = tripPlannerCamerasList.getOrNull(index)
        val cacheableTripPlannerCameras =
            if (tripPlannerCamerasListResponse != null) {
                CacheableTripPlannerCameras.build(
                    cacheableTripPlannerRoute,
                    tripPlannerCamerasListResponse,
                )
            } else {
                null
            }
        // Routes without camera data are skipped, so this list can be shorter than the routes and
        // its indices need not match route indices.
        if (cacheableTripPlannerCameras != null) {
            finalCameras.add(cacheableTripPlannerCameras)
        }
    }

    val fullRouteRequestResult =
        FullRouteRequestResult(
            cacheableTripPlannerRoutes = cacheableTripPlannerRoutes,
            listOfCacheableTripPlannerTrafficEvents = finalTrafficEvents,
            listOfCacheableTripPlannerCameras = finalCameras,
        )

    // The callback runs in this suspend call after all merging is done.
    onCompletion(fullRouteRequestResult)
}
