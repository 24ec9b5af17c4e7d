/*
 * Closed set of bottom-sheet contents for the trip planner, so a when over it can cover every case
 * without else. Besides none, loading and an error message, it can show route camera state or a
 * traffic event, whose variant carries a suspend videoboard lookup by Long id and a nearby-cameras
 * click handler.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models

import edu.ua.caps.algoTraffic.models.local.MapLayer
import edu.ua.caps.algoTraffic.models.traffic.ATTrafficEvent
import edu.ua.caps.algoTraffic.models.video.ATVideoboard

import kotlin.reflect.KSuspendFunction1

sealed class TripPlannerScreenBottomSheetLayouts {
    object None : TripPlannerScreenBottomSheetLayouts()
    object Loading : TripPlannerScreenBottomSheetLayouts()
    class Error(val error: String) : TripPlannerScreenBottomSheetLayouts()

    class RouteViewCameras(val dataState: TripPlannerViewCamerasState) :
        TripPlannerScreenBottomSheetLayouts()

    class TrafficEvent(
        val mapLayer: MapLayer,
        val trafficEvent: ATTrafficEvent?,
        val cameraNetworkCall: KSuspendFunction1<Long, ATVideoboard?>,
        val onNearbyCamerasClick: (ATVideoboard) -> Unit
    ) : TripPlannerScreenBottomSheetLayouts()
}
