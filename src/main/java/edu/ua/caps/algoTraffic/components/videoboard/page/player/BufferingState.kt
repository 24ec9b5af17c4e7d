/*
 * Holds a Compose-observable buffering flag that starts true, so readers show buffering until
 * hideBuffering is called.
 */
package edu.ua.caps.algoTraffic.components.videoboard.page.player

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

class BufferingState {
    val isBuffering: MutableState<Boolean> = mutableStateOf(true)

    fun showBuffering() {
        isBuffering.value = true
    }

    fun hideBuffering() {
        isBuffering.value = false
    }
}
