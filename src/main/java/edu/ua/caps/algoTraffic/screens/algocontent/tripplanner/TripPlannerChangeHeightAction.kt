/*
 * Passes the top offset and padding offset, in pixels, from a height-change action to the trip
 * planner view rectangle.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner

suspend fun TripPlannerChangeHeightAction(
    viewModel: TripPlannerViewModel,
    screenAction: TripPlannerScreenAction
) {
    // Any other action subtype makes this cast throw ClassCastException.
    viewModel.changeOffsetForTripPlannerViewRectangle(
        (screenAction as TripPlannerScreenAction.ChangeHeightOfLocationDestinationBarInPixels).topOffsetPixels,
        (screenAction as TripPlannerScreenAction.ChangeHeightOfLocationDestinationBarInPixels).paddingOffsetPixels
    )
}
