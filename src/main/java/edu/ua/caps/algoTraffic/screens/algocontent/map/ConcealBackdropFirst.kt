/*
 * Conceals the view model's backdrop; its body matches concealBackdropSecond.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.map

suspend fun concealBackdropFirst(viewModel: MapViewModel) {
    viewModel.backdropScaffoldState.conceal()
}
