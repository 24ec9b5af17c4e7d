/*
 * Conceals the view model's backdrop, suspending until the conceal animation completes.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner

import androidx.compose.material.ExperimentalMaterialApi

@OptIn(ExperimentalMaterialApi::class)
internal suspend fun TripPlannerBackdropConcealFirst(viewModel: TripPlannerViewModel) =
    viewModel.backdropScaffoldState.conceal()
