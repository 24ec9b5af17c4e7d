/*
 * Stores the given saved locations on the view model, then rebuilds the recent history items.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner

import edu.ua.caps.algoTraffic.datastoremodels.SavedLocations

/** Updates cached recent history */
internal suspend fun TripPlannerViewModel.setCachedSavedLocations(
    savedLocations: SavedLocations,
) {
    cachedSavedLocations = savedLocations
    createRecentHistoryItems()
}
