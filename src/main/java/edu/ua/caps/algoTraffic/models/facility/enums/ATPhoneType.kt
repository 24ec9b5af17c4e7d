/*
 * Phone availability categories decoded by Gson: day, night, or other.
 */
package edu.ua.caps.algoTraffic.models.facility.enums

import com.google.gson.annotations.SerializedName

enum class ATPhoneType {
    @SerializedName("Day")
    Day,
    @SerializedName("Night")
    Night,
    @SerializedName("Other")
    Other
}
