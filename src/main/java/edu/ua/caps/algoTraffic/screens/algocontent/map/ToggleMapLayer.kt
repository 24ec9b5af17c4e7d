/*
 * Passes the layer from a map-layer item click to the view model's toggleMapLayer.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.map

suspend fun toggleMapLayer(viewModel: MapViewModel, mapAction: MapScreenAction) {
    viewModel.toggleMapLayer((mapAction as MapScreenAction.OnClickMapLayerItem).mapLayer)
}
