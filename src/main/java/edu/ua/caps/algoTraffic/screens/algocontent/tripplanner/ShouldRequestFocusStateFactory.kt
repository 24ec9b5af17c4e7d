/*
 * Supplies a fresh, observable focus flag that starts false, so nothing requests focus initially.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ShouldRequestFocusStateFactory : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
