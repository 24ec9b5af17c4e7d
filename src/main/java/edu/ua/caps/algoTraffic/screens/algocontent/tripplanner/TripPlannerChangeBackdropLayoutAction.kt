/*
 * Switches the backdrop to its destination-selection layout first, then reveals it, so the
 * backdrop opens on that layout.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner

import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.TripPlannerBackdropViewState

suspend fun TripPlannerChangeBackdropLayoutAction(viewModel: TripPlannerViewModel) {
    viewModel.changeBackdropScaffoldLayout(TripPlannerBackdropViewState.SelectDestination)
    viewModel.backdropScaffoldState.reveal()
}
