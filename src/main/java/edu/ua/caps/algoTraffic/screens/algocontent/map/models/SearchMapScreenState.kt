package edu.ua.caps.algoTraffic.screens.algocontent.map.models

/** A screen state for the Map's SearchList, which will either have a List of MapScreenViewData to
 * render in a RecyclerView or a message saying that there's no data when no markers were found as
 * the result of a search */
sealed class SearchMapScreenState {
    /**
     * This class does no sorting itself, so data must arrive already ordered. highlightString may
     * be null.
     */
    class HasSortedResults(val data: List<MapScreenViewData>, val highlightString: String?): SearchMapScreenState()
    object LoadingResults : SearchMapScreenState()
    object NoResults: SearchMapScreenState()
}
