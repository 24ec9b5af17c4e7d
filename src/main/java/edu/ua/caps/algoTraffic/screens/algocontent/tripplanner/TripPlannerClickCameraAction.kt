/*
 * Wraps a clicked camera in a one-camera videoboard and hands the caller's callback a navigation
 * destination for it.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner

import edu.ua.caps.algoTraffic.models.video.ATVideoboard
import edu.ua.caps.algoTraffic.navigation.navdestinations.Destinations

suspend fun TripPlannerClickCameraAction(
    screenAction: TripPlannerScreenAction,
    onClickCameraEvent: (Destinations.Videoboard)->Unit
) {
    val videoboard = ATVideoboard.createVideoBoardFromSingularCamera(
        (screenAction as TripPlannerScreenAction.OnClickCamera).camera
    )
    // The lambda parameter shadows the outer videoboard and holds the destination.
    Destinations.Videoboard(videoboard = videoboard)
        .let { videoboard ->
            onClickCameraEvent(videoboard)
        }
}
