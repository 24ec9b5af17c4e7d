/*
 * Copies the backdrop's current revealed state into the focus flag once per call.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner

import androidx.compose.material.BackdropScaffoldState
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.runtime.MutableState

// Focus is requested while the backdrop is revealed.
@OptIn(ExperimentalMaterialApi::class)
internal suspend fun syncShouldRequestFocus(
    backdropScaffoldState: BackdropScaffoldState,
    shouldRequestFocusState: MutableState<Boolean>
) {
    // This is a snapshot, not a subscription: later reveals or conceals leave the flag unchanged
    // until the function runs again.
    shouldRequestFocusState.value = backdropScaffoldState.isRevealed
}
