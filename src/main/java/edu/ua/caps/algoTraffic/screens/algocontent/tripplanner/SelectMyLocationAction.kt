/*
 * Selects the my-location item carried by an OnClickMyLocation action, then hides the backdrop.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner

import androidx.compose.material.ExperimentalMaterialApi

class SelectMyLocationAction(
    private val viewModel: TripPlannerViewModel,
    private val action: TripPlannerScreenAction
) {

    @OptIn(ExperimentalMaterialApi::class)
    suspend fun perform() {
        // The cast throws ClassCastException for any other action subtype.
        viewModel.locationDestinationItemSelected(
            (action as TripPlannerScreenAction.OnClickMyLocation).locationDestinationItem
        )

        // The backdrop is concealed only after the selection call returns.
        viewModel.backdropScaffoldState.conceal()
    }
}
