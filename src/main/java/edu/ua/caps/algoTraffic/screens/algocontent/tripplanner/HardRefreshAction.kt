/*
 * Exposes the view model's hard refresh as a suspending action object.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner

class HardRefreshAction(private val viewModel: TripPlannerViewModel) {

    suspend fun perform() {
        viewModel.performHardRefresh()
    }
}
