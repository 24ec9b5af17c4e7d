package edu.ua.caps.algoTraffic.models.location

import com.google.gson.annotations.SerializedName

import edu.ua.caps.algoTraffic.models.traffic.enums.ATGeocodeCategory

import kotlinx.serialization.Serializable

/**
 * A geocoded place.
 *
 * @property label location name.
 * @property accessLocations A list of access location coordinates.
 * @property address The address of the place.
 * @property category A category that the place belongs to.
 */
@Serializable
data class ATGeocode(
    /** location name */
    @SerializedName("label")
    val label: String?,
    /** The latitude and longitude coordinates of the place. */
    @SerializedName("location")
    val location: ATCoordinate? = null,
    /** A list of access location coordinates. */
    @SerializedName("accessLocations")
    val accessLocations: List<ATCoordinate?>? = null,
    /** The address of the place. */
    @SerializedName("address")
    val address: ATAddress? = null,
    /** A category that the place belongs to. */
    @SerializedName("category")
    val category: ATGeocodeCategory? = null
)
