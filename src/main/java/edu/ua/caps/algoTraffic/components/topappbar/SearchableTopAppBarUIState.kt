package edu.ua.caps.algoTraffic.components.topappbar

/** UI state for [SearchableTopAppBar] */
enum class SearchableTopAppBarUIState {
    /**
     * Adding a state forces every exhaustive when over this enum to handle it.
     */
    SEARCH,
    DEFAULT,
}
