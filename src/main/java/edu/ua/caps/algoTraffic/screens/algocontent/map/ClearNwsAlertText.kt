package edu.ua.caps.algoTraffic.screens.algocontent.map

/**
 * This is the same clearing step applyNwsActiveAlerts runs when the body is null.
 */
internal suspend fun MapViewModel.clearNwsAlertText() {
    // Clear out the NWS alerts
    removeNWSAlertTextFromScreen()
}
