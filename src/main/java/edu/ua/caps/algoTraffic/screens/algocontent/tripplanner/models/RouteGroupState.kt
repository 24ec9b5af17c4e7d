/*
 * Route list state: loading, no routes, or groups with an optional clicked index.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models

sealed class RouteGroupState {
    object Loading: RouteGroupState()
    object NoGroups: RouteGroupState()
    class HasGroups(val listOfGroups: List<RouteGroup>, val clickedGroupIndex: Int? = null): RouteGroupState()
}
