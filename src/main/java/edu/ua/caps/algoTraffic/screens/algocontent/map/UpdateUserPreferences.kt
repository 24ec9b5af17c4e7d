/*
 * Returns a copy of the given preferences holding the view model's current layer selection, copied
 * into a new map, and its current map type.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.map

import edu.ua.caps.algoTraffic.datastoremodels.UserPreferences

internal fun MapViewModel.updateUserPreferences(userPreferences: UserPreferences) =
    userPreferences.copy(
        selectedMapLayers = selectedMapLayers.toMap(),
        selectedMapType = selectedMapType.value
    )
