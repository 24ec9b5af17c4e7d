/*
 * Hides the backdrop and bottom sheet, has the view model handle the route group's cameras, then
 * shows the sheet again.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner

suspend fun TripPlannerClickRouteGroupViewCamerasAction(
    viewModel: TripPlannerViewModel,
    screenAction: TripPlannerScreenAction
) {
    viewModel.backdropScaffoldState.conceal()
    viewModel.bottomSheetState.hide()
    viewModel.clickedRouteGroupViewCameras(
        (screenAction as TripPlannerScreenAction.OnClickRouteGroupViewCameras).routeGroup
    )
    viewModel.bottomSheetState.show()
}
