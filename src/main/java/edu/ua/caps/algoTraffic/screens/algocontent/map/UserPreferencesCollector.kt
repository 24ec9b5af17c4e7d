/*
 * Sends each UserPreferences value to UserPreferencesMainUpdate on the model's main dispatcher, so
 * that cache, timer and setup changes run there.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.map

import edu.ua.caps.algoTraffic.datastoremodels.UserPreferences
import kotlinx.coroutines.withContext

class UserPreferencesCollector(
    private val model: MapViewModel
) {

    suspend operator fun invoke(userPreferences: UserPreferences) {
        withContext(
            model.dispatcher.main
        ) {
            // Construction alone applies the update, because the class runs update from its init
            // block.
            UserPreferencesMainUpdate(model, userPreferences)
        }
    }
}
