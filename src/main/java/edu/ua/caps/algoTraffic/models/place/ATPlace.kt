/*
 * Describes a place by numeric id, nullable name and nullable ATPlaceType for Gson and kotlinx
 * serialization.
 */
package edu.ua.caps.algoTraffic.models.place

import com.google.gson.annotations.SerializedName
import edu.ua.caps.algoTraffic.models.place.enums.ATPlaceType
import kotlinx.serialization.Serializable

/**
 * Property names equal the Gson keys, so both libraries use the same JSON field names.
 */
@Serializable
data class ATPlace(
    @SerializedName("id")
    val id: Long,
    @SerializedName("name")
    val name: String?,
    @SerializedName("type")
    val type: ATPlaceType?,
)
