/*
 * Sets the map view model's searchable view state from sorted search results, to either no results
 * or the sorted list.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.map

import edu.ua.caps.algoTraffic.models.local.MapLayer
import edu.ua.caps.algoTraffic.screens.algocontent.map.models.MapScreenViewData
import edu.ua.caps.algoTraffic.screens.algocontent.map.models.SearchMapScreenState
import edu.ua.caps.algoTraffic.utilities.isEmptyOrHasOnlyEmptyListValues

internal fun MapViewModel.applySearchResults(
    sortedResults: Map<MapLayer, List<MapScreenViewData>>,
    sortedResultsList: List<MapScreenViewData>,
    searchQuery: String?
) {
    // An empty map, or one whose layer lists are all empty, gives NoResults; a null or empty query
    // becomes a null highlight.
    searchableViewState.value = if(sortedResults.isEmptyOrHasOnlyEmptyListValues()) {
        SearchMapScreenState.NoResults
    } else {
        SearchMapScreenState.HasSortedResults(
            data = sortedResultsList, highlightString =
            searchQuery.takeIf { !it.isNullOrEmpty() }
        )
    }
}
