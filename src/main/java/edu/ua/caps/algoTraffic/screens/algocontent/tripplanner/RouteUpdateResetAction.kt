package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner

import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.RouteGroupState

/**
 * Reset the route group state
 *
 * Clear the route groups and re-enable refresh button
 */
class RouteUpdateResetAction(private val viewModel: TripPlannerViewModel) :
    () -> Unit
{
    // Being a () -> Unit, this action can be passed directly as an onFailure callback.
    override fun invoke() {
        viewModel.routeGroupState.value = RouteGroupState.NoGroups

        // re-enable the button
        viewModel.tripPlannerRefreshButtonState.isEnabled.value = true
    }
}
