/*
 * Stores the matched route group in the shared cameras state, then switches the bottom sheet to a
 * cameras layout wrapping that same state object; a null group is passed through.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner

import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.RouteGroup
import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.TripPlannerScreenBottomSheetLayouts

internal fun TripPlannerViewModel.applyRouteCameras(matchedRoute: RouteGroup?) {
    tripPlannerViewCamerasState.updateRouteGroup(matchedRoute)

    changeBottomSheetLayout(
        TripPlannerScreenBottomSheetLayouts.RouteViewCameras(
            tripPlannerViewCamerasState
        )
    )
}
