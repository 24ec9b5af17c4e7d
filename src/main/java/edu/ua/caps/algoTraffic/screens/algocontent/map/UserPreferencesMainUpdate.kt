/*
 * Applies one UserPreferences value to the map view model when constructed. The first value is
 * only cached and triggers setMapPresets. Later values are compared with the cached copy to stop
 * or start the auto refresh timer, and then replace it. Map setup is then marked complete if it
 * was still false.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.map

import edu.ua.caps.algoTraffic.Event
import edu.ua.caps.algoTraffic.datastoremodels.UserPreferences

class UserPreferencesMainUpdate(
    private val model: MapViewModel,
    private val userPreferences: UserPreferences
) {

    init {
        update()
    }

    private fun update() {
        if (model.cachedUserPreferences == null) {
            model.cachedUserPreferences = userPreferences
            model.setMapPresets()
        } else {
            val cachedUserPreferences = model.cachedUserPreferences
            // With the flag unchanged, the timer restarts only if auto refresh is on and the interval
            // changed.
            if (cachedUserPreferences?.autoRefresh == userPreferences.autoRefresh) {
                if (userPreferences.autoRefresh && cachedUserPreferences?.refreshInterval != userPreferences.refreshInterval) {
                    model.stopAutoRefreshTimer()
                    model.initializeAutoRefreshTimer(userPreferences.refreshInterval.timeInMilliseconds)
                }
            } else {
                // The flag was toggled, so the old timer always stops. A new one starts only when
                // auto refresh is now on, for example going from false to true.
                model.stopAutoRefreshTimer()
                if (userPreferences.autoRefresh) {
                    model.initializeAutoRefreshTimer(userPreferences.refreshInterval.timeInMilliseconds)
                }
            }
            model.cachedUserPreferences = userPreferences
        }
        if (model.mapSetupComplete.value.peekContent() == false) model._mapSetupComplete.value =
            Event(true)
    }
}
