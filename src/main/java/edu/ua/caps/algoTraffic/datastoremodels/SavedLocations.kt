package edu.ua.caps.algoTraffic.datastoremodels

import com.google.gson.annotations.SerializedName
import edu.ua.caps.algoTraffic.models.location.ATGeocode
import kotlinx.serialization.Serializable

/**
 * Basic model for saved locations that use [DataStore].
 *
 * @property savedStartLocations List of saved start locations.
 * @property savedDestinations List of saved destinations.
 */
@Serializable
data class SavedLocations(
    @SerializedName("savedStartLocations")
    val savedStartLocations: List<ATGeocode> = emptyList(),

    @SerializedName("savedDestinations")
    val savedDestinations: List<ATGeocode> = emptyList()
) {
    /**
     * A copy with the given lists; a null list keeps the current one.
     */
    fun copySavedLocations(listOfStartLocations: List<ATGeocode>?, listOfDestinations: List<ATGeocode>?) =
        SavedLocations(listOfStartLocations ?: savedStartLocations, listOfDestinations ?: savedDestinations)

    companion object {
        /**
         * Limit of 5; nothing in this class enforces it, so either list can hold more.
         */
        val MAX_SAVED_LOCATIONS = 5
    }
}
