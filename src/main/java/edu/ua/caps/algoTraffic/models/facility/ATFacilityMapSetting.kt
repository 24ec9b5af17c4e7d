package edu.ua.caps.algoTraffic.models.facility

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

/**
 * @property centerLatitude  Value specifying the maps center latitude.
 * @property centerLongitude Value specifying the maps center longitude.
 * @property zoomLevel       Value specifying the maps zoom level.
 */
@Serializable
data class ATFacilityMapSetting(
    @SerializedName("centerLatitude")
    val centerLatitude: Double,
    @SerializedName("centerLongitude")
    val centerLongitude: Double,
    @SerializedName("zoomLevel")
    val zoomLevel: Double,
)
