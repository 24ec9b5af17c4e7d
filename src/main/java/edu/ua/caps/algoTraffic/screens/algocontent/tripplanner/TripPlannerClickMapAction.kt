/*
 * Handles a map tap by collapsing the backdrop and bottom sheet and letting the view model process
 * the picked map items, then reopens the sheet only when something was selected.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner

import edu.ua.caps.algoTraffic.navigation.navdestinations.Destinations

suspend fun TripPlannerClickMapAction(
    viewModel: TripPlannerViewModel,
    screenAction: TripPlannerScreenAction,
    onClickCameraEvent: (Destinations.Videoboard)->Unit
) {
    viewModel.backdropScaffoldState.conceal()
    viewModel.bottomSheetState.hide()

    // The view model may pass a videoboard destination to the callback, and its Boolean result
    // decides the reopen.
    val hasSelectedPickMapItems = viewModel.clickedMap(
        (screenAction as TripPlannerScreenAction.OnClickMap).pickMapItemsResult
    ) { videoboard ->
        onClickCameraEvent(videoboard)
    }

    if (hasSelectedPickMapItems) {
        viewModel.bottomSheetState.show()
    }
}
