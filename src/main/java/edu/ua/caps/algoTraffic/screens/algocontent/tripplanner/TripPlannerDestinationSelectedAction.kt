/*
 * Hands the chosen destination item to the view model, then conceals the backdrop once the
 * selection has been stored.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner

suspend fun TripPlannerDestinationSelectedAction(
    viewModel: TripPlannerViewModel,
    screenAction: TripPlannerScreenAction
) {
    viewModel.locationDestinationItemSelected(
        (screenAction as TripPlannerScreenAction.OnClickDestination).locationDestinationItem
    )
    viewModel.backdropScaffoldState.conceal()
}
