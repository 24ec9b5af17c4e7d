package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner

import androidx.compose.runtime.Composable

// Renders nothing.
internal val tripPlannerScreenEmptyContent: @Composable () -> Unit = {
}
