/*
 * Switches the trip planner backdrop to start-location selection, then reveals it, suspending
 * until the reveal finishes.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner

import androidx.compose.material.ExperimentalMaterialApi
import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.TripPlannerBackdropViewState

@OptIn(ExperimentalMaterialApi::class)
internal suspend fun RevealStartLocation(viewModel: TripPlannerViewModel) {
    viewModel.changeBackdropScaffoldLayout(TripPlannerBackdropViewState.SelectStartLocation)
    // The layout changes first, so the revealed back layer already shows start-location content
    // when it opens.
    viewModel.backdropScaffoldState.reveal()
}
