/*
 * Replaces the start and destination recent history lists held in the view model's state.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner

import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.LocationDestinationItem

/** Update the backing state of the recent history lists */
internal suspend fun TripPlannerViewModel.updateRecentHistoryItems(
    newStartLocationList: List<LocationDestinationItem>,
    newDestinationList: List<LocationDestinationItem>,
) {
    // toList makes a new list, so later changes to the caller's list do not reach the published
    // state.
    recentHistoryStartLocationItems.value = newStartLocationList.toList()
    recentHistoryDestinationItems.value = newDestinationList.toList()
}
