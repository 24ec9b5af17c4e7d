package edu.ua.caps.algoTraffic.models.facility

import com.google.gson.annotations.SerializedName
import edu.ua.caps.algoTraffic.models.facility.enums.ATAmenityType
import kotlinx.serialization.Serializable

/**
 * @property type        The amenity type.
 * @property description The amenity description.
 */
@Serializable
data class ATFacilityAmenity(
    @SerializedName("type")
    val type: ATAmenityType?,
    @SerializedName("description")
    val description: String?,
)
