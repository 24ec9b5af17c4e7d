/*
 * Reveals the view model's backdrop, the counterpart to the conceal helpers.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.map

suspend fun revealBackdrop(viewModel: MapViewModel) {
    viewModel.backdropScaffoldState.reveal()
}
