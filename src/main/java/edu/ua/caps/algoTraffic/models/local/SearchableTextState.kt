package edu.ua.caps.algoTraffic.models.local

import androidx.compose.runtime.MutableState

/**
 * Holds the state object rather than its text, so writes through it reach every holder. A null
 * text means nothing is entered or chosen yet.
 */
data class SearchableTextState(
    val textState: MutableState<String?>,
)
