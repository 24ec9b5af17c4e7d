/*
 * Interaction source that discards every interaction, so anything collecting it never sees a
 * press, hover or focus.
 */
package edu.ua.caps.algoTraffic.components.interactionsource

import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.MutableInteractionSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

class DisabledInteractionSource : MutableInteractionSource {
    override val interactions: Flow<Interaction>
        get() = emptyFlow()

    override suspend fun emit(interaction: Interaction) {}

    /**
     * Returning true tells callers no suspending emit is needed.
     */
    override fun tryEmit(interaction: Interaction) = true
}
