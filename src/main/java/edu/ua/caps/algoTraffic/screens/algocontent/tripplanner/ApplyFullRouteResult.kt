/*
 * Turns a fetched route result into map route view data and restores the previous selection state
 * around it. Traffic view data is built first, with event image bundles only when valid traffic
 * events exist, and then fed with the routes and cameras into createRouteViewData. The old map
 * objects are cleared, cachedRouteViewData is replaced and the routes are redrawn. Route groups
 * are then rebuilt from the previously clicked index, and the cameras layout is reopened if it was
 * showing before. UI calls run on the main dispatcher, and the auto-refresh timer restarts last.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner

import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.FullRouteRequestResult
import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.RouteGroupState
import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.TripPlannerScreenBottomSheetLayouts
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun TripPlannerViewModel.applyFullRouteResult(
    cacheableRoute: FullRouteRequestResult?,
    previousRouteGroupState: RouteGroupState,
    previousBottomSheetContentState: TripPlannerScreenBottomSheetLayouts,
) {
    // return on empty case
    if (cacheableRoute == null) return
    // Returning here leaves the existing map objects and cache untouched, and the auto-refresh
    // timer is not restarted.
    if (!cacheableRoute.doRoutesExist()) return

    // When there are no valid traffic events, an empty list goes to createTrafficViewData instead.
    val allPossibleImageBundles = if (cacheableRoute.containsValidTrafficEvents())
        getAllPossibleEventTypeImageBundles() else listOf()

    val trafficBundle =
        routeViewDataCreator
            .createTrafficViewData(
                cacheableRoute.listOfCacheableTripPlannerTrafficEvents,
                allPossibleImageBundles
            )

    val resultRouteViewDataLocal = routeViewDataCreator.createRouteViewData(
        cacheableRoute.cacheableTripPlannerRoutes.listOfCacheableTripPlannerRoute,
        trafficBundle,
        cacheableRoute.listOfCacheableTripPlannerCameras
    )

    // Removal runs before the cache is swapped, and drawing runs after it, so the map is cleared
    // first and then shows the new data.
    removeRoutesFromMap() // remove previous markers and map objects
    cachedRouteViewData = resultRouteViewDataLocal
    drawRoutesOnMap()

    // update RouteGroupState from the previous group state
    if (previousRouteGroupState is RouteGroupState.HasGroups) {
        // The old clicked index is passed on, but the code below reads routeGroupState again, so
        // it works from the rebuilt groups.
        updateRouteGroupInitialState(previousRouteGroupState.clickedGroupIndex)

        // use current state value for accuracy
        when (val currentGroupStateL = routeGroupState.value) {
            is RouteGroupState.HasGroups -> {
                // from the given group
                // auto focus the matched clicked route on map
                currentGroupStateL.listOfGroups
                    .getOrNull(
                        index = currentGroupStateL.clickedGroupIndex ?: -1
                    )
                    ?.linkedRouteViewData
                    ?.let { routeBundle ->
                        withContext(Dispatchers.Main) {
                            // A null clicked index becomes -1, for which getOrNull returns null,
                            // so no route is selected.
                            selectRoute(routeBundle)
                        }
                    }
            }

            else -> {}
        }
    } else updateRouteGroupInitialState()

    when (previousBottomSheetContentState) {
        is TripPlannerScreenBottomSheetLayouts.RouteViewCameras -> {
            // current state
            val routeBundleCon =
                tripPlannerViewCamerasState.routeGroup.value?.linkedRouteViewData?.routeScreenObject?.route

            // The route that was open in the cameras layout is matched by route equality.
            // lastOrNull returns the last matching group, or null when nothing matches or there
            // are no groups.
            val matchedRoute = when (val currentGroupL = routeGroupState.value) {
                is RouteGroupState.HasGroups -> {
                    currentGroupL.listOfGroups
                        .lastOrNull { it.linkedRouteViewData.routeScreenObject?.route == routeBundleCon }
                }

                else -> {
                    // A null match is still passed to clickedRouteGroupViewCameras.
                    null
                }
            }

            // Apply layout changes here
            withContext(Dispatchers.Main) {
                // initialize route cameras for this new processed route data
                clickedRouteGroupViewCameras(matchedRoute)
            }
        }

        else -> {}
    }

    // restart the auto refresh timer
    withContext(Dispatchers.Main) {
        // This is reached on every path past the early returns, so each applied result restarts
        // the timer.
        startAutoRefreshTimer()
    }
}
