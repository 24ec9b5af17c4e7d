/*
 * Removes one recent-history entry, taken from the click action this object was built with,
 * through the view model's cache.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner

class RemoveRecentHistoryItemAction(
    private val viewModel: TripPlannerViewModel,
    private val action: TripPlannerScreenAction
) {

    suspend fun perform() {
        // The action must be OnClickRemoveRecentHistoryItem; any other subtype makes this cast
        // throw ClassCastException.
        viewModel.removeRecentHistoryItemFromCache(
            (action as TripPlannerScreenAction.OnClickRemoveRecentHistoryItem).locationDestinationItem
        )
    }
}
