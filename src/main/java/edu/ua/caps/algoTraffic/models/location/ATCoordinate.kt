package edu.ua.caps.algoTraffic.models.location

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

/**
 * Designates a positional point using standard latitude/longitude coordinate mappings.
 *
 * @property latitude Latitude, or the Y component on the Cartesian coordinate graph.
 * @property longitude Longitude, or the X component on the Cartesian coordinate graph.
 */
@Serializable
data class ATCoordinate(
    @SerializedName("latitude") val latitude: Double,
    @SerializedName("longitude") val longitude: Double
)
