/*
 * Wraps the refresh button's enabled flag in Compose state, so readers recompose on change.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models

import androidx.compose.runtime.MutableState

data class TripPlannerRefreshButtonState(
    val isEnabled: MutableState<Boolean>
)
