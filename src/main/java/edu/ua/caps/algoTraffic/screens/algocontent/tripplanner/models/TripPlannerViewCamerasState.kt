/*
 * Exposes the route group for the cameras sheet as read-only StateFlows backed by private mutable
 * flows. isStillValid starts false and becomes true on the first updateRouteGroup call, even when
 * that call passes null.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class TripPlannerViewCamerasState {

    private val _routeGroup: MutableStateFlow<RouteGroup?> = MutableStateFlow(null)
    val routeGroup: StateFlow<RouteGroup?> get() = _routeGroup

    private val _isStillValid = MutableStateFlow(false)
    val isStillValid: StateFlow<Boolean> get() = _isStillValid

    fun updateRouteGroup(routeGroup: RouteGroup? = null) {
        _routeGroup.value  = routeGroup
        _isStillValid.value = true
    }

    fun compareSelectedRouteGroupWithNewRouteGroup(routeGroup: RouteGroup): Boolean {
        return false
    }
}
