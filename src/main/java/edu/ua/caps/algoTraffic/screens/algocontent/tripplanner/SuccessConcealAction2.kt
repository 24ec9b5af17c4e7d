/*
 * A no-argument action that conceals the backdrop by launching a coroutine in the given scope, so
 * non-suspending callers can trigger the suspending conceal animation.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner

import androidx.compose.material.BackdropScaffoldState
import androidx.compose.material.ExperimentalMaterialApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterialApi::class)
internal class SuccessConcealAction2(
    private val coroutineScope: CoroutineScope,
    private val backdropScaffoldState: BackdropScaffoldState
) : () -> Unit {
    override fun invoke() = launchConceal()

    private fun launchConceal() {
        // invoke returns at once and does not wait for the animation; if the scope is cancelled,
        // the conceal may not finish.
        coroutineScope.launch {
            backdropScaffoldState.conceal()
        }
    }
}
