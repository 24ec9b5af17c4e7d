package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner

/**
 * Refreshes the displayed routes by performing a soft route update.
 */
internal suspend fun TripPlannerViewModel.performAutoRefresh() {
    // Delegates entirely to the soft update; nothing here restarts the timer.
    performRouteSoftUpdate()
}
