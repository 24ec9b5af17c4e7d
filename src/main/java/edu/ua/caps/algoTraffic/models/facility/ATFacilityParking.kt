/*
 * Models one facility parking entry: an optional parking type plus a total count.
 */
package edu.ua.caps.algoTraffic.models.facility

import com.google.gson.annotations.SerializedName

import edu.ua.caps.algoTraffic.models.facility.enums.ATParkingType

import kotlinx.serialization.Serializable

/**
 * Gson reads the SerializedName keys; type is nullable, while total is a non-null Int.
 */
@Serializable
data class ATFacilityParking(
        @SerializedName("type")
        val type: ATParkingType?,
        @SerializedName("total")
        val total: Int
)
