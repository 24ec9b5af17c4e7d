/*
 * Carries one travel-time point: a place and an intersecting place, each with a display name, plus
 * city and direction, with every field nullable.
 */
package edu.ua.caps.algoTraffic.models.traveltime

import com.google.gson.annotations.SerializedName
import edu.ua.caps.algoTraffic.models.place.ATPlace
import edu.ua.caps.algoTraffic.models.traffic.enums.ATDirection
import kotlinx.serialization.Serializable

@Serializable
data class ATTravelTimePoint(
    @SerializedName("name") val name: String?,
    @SerializedName("displayPlaceName") val displayPlaceName: String?,
    @SerializedName("place") val place: ATPlace?,
    @SerializedName("displayIntersectingPlaceName") val displayIntersectingPlaceName: String?,
    @SerializedName("intersectingPlace") val intersectingPlace: ATPlace?,
    @SerializedName("city") val city: String?,
    @SerializedName("direction") val direction: ATDirection?
)
