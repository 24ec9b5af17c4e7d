/*
 * Represents the map screen as failure with a message, loading, or success holding a
 * MapViewWrapper.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.map.models

import edu.ua.caps.algoTraffic.MapViewWrapper

sealed class MapScreenViewState {
    class Failure(val message: String): MapScreenViewState()
    object Loading: MapScreenViewState()
    class Success(val mapViewWrapper: MapViewWrapper) : MapScreenViewState()
}
