/*
 * Describes the stretch of route a facility covers: an optional place and direction, plus start
 * and end linear references along that route.
 */
package edu.ua.caps.algoTraffic.models.facility

import com.google.gson.annotations.SerializedName
import edu.ua.caps.algoTraffic.models.place.ATPlace
import edu.ua.caps.algoTraffic.models.traffic.enums.ATDirection
import kotlinx.serialization.Serializable

/**
 * Gson reads the SerializedName keys, which here match the property names, while
 * kotlinx.serialization can also encode this class.
 */
@Serializable
data class ATFacilityRoute(
    @SerializedName("place")
    val place: ATPlace?,
    @SerializedName("direction")
    val direction: ATDirection?,
    @SerializedName("startLinearReference")
    val startLinearReference: Double,
    @SerializedName("endLinearReference")
    val endLinearReference: Double
)
