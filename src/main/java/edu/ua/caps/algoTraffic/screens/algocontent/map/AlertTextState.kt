package edu.ua.caps.algoTraffic.screens.algocontent.map

/**
 * This sealed class represents a data structure that optionally holds text to display on screen.
 */
sealed class AlertTextState {
    /**
     * Content is a var, so the shown text can change without a new state.
     */
    class Content(var content: String) : AlertTextState()
    object NoContent : AlertTextState()
}
