/*
 * Forwards the map type from a map-type item click to the view model with the flag true; any other
 * action fails the cast.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.map

suspend fun changeSelectedMapType(viewModel: MapViewModel, mapAction: MapScreenAction) {
    viewModel.changeSelectedMapType((mapAction as MapScreenAction.OnClickMapTypeItem).mapType, true)
}
