/*
 * Forwards the clicked route group from the action to the view model's route group handler.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner

suspend fun TripPlannerClickRouteGroupAction(
    viewModel: TripPlannerViewModel,
    screenAction: TripPlannerScreenAction
) {
    viewModel.clickedRouteGroup(
        (screenAction as TripPlannerScreenAction.OnClickRouteGroup).routeGroup
    )
}
