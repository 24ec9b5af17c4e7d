/*
 * Conceals the view model's backdrop with the same call as concealBackdropFirst.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.map

suspend fun concealBackdropSecond(viewModel: MapViewModel) {
    viewModel.backdropScaffoldState.conceal()
}
