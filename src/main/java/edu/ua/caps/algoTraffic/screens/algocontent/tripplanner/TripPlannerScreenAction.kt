/*
 * Lists every user event the trip planner screen can raise, as one sealed hierarchy that a handler
 * can match exhaustively with when. Objects carry no data, while classes carry the camera,
 * videoboard, location item, route group or map pick that the event concerns. Start location and
 * destination each have a tap on the base field and a remove event.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner

import com.here.sdk.mapview.PickMapItemsResult

import edu.ua.caps.algoTraffic.models.video.ATCamera
import edu.ua.caps.algoTraffic.models.video.ATVideoboard
import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.LocationDestinationItem
import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.RouteGroup

sealed class TripPlannerScreenAction {
    /**
     * routeTitle is optional and defaults to null, but a videoboard must always be given.
     */
    class OnClickPlayAllCameras(val routeTitle: String? = null, val videoboard: ATVideoboard) : TripPlannerScreenAction()
    class OnClickCamera(val camera: ATCamera) : TripPlannerScreenAction()

    /**
     * Events without data are singletons, so one shared instance stands for every occurrence.
     */
    object OnClickHardRefresh : TripPlannerScreenAction()

    object OnClickBaseStartLocation : TripPlannerScreenAction()
    object OnClickRemoveStartLocation : TripPlannerScreenAction()

    object OnClickBaseDestination : TripPlannerScreenAction()
    object OnClickRemoveDestination : TripPlannerScreenAction()

    /**
     * These four events carry the same item type, so only the event class tells which action was
     * taken on the item.
     */
    class OnClickMyLocation(val locationDestinationItem: LocationDestinationItem) : TripPlannerScreenAction()
    class OnClickRemoveRecentHistoryItem(val locationDestinationItem: LocationDestinationItem) : TripPlannerScreenAction()
    class OnClickStartLocation(val locationDestinationItem: LocationDestinationItem) : TripPlannerScreenAction()
    class OnClickDestination(val locationDestinationItem: LocationDestinationItem) : TripPlannerScreenAction()

    class OnClickRouteGroup(val routeGroup: RouteGroup) : TripPlannerScreenAction()
    class OnClickRouteGroupViewCameras(val routeGroup: RouteGroup) : TripPlannerScreenAction()

    /**
     * Carries the HERE SDK result of picking map items at the tapped point.
     */
    class OnClickMap(val pickMapItemsResult: PickMapItemsResult) : TripPlannerScreenAction()

    /**
     * Both sizes are raw pixels, not dp: one is the bar's top offset and the other is its padding
     * offset.
     */
    class ChangeHeightOfLocationDestinationBarInPixels(val topOffsetPixels: Int, val paddingOffsetPixels: Int) : TripPlannerScreenAction()
}
