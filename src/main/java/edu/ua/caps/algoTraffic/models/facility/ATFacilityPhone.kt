/*
 * Models one facility phone entry: an optional type, number and description.
 */
package edu.ua.caps.algoTraffic.models.facility

import com.google.gson.annotations.SerializedName

import edu.ua.caps.algoTraffic.models.facility.enums.ATPhoneType

import kotlinx.serialization.Serializable

/**
 * Every field is nullable, so a phone entry can lack any part, including the number itself.
 */
@Serializable
data class ATFacilityPhone(
        @SerializedName("type")
        val type: ATPhoneType?,
        @SerializedName("number")
        val number: String?,
        @SerializedName("description")
        val description: String?
)
