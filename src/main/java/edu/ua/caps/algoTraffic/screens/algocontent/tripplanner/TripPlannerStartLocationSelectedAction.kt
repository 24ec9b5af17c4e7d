/*
 * Passes the chosen start-location item to the same view model selection method used for
 * destinations, then conceals the backdrop.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner

suspend fun TripPlannerStartLocationSelectedAction(
    viewModel: TripPlannerViewModel,
    screenAction: TripPlannerScreenAction
) {
    viewModel.locationDestinationItemSelected(
        (screenAction as TripPlannerScreenAction.OnClickStartLocation).locationDestinationItem
    )
    viewModel.backdropScaffoldState.conceal()
}
