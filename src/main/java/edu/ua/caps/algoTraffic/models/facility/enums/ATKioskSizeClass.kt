/*
 * Enumerates kiosk size classes from ExtraSmall to ExtraLarge, plus Unknown, decoded by Gson using
 * matching serialized names.
 */
package edu.ua.caps.algoTraffic.models.facility.enums

import com.google.gson.annotations.SerializedName

enum class ATKioskSizeClass {
    @SerializedName("ExtraSmall")
    ExtraSmall,
    @SerializedName("Small")
    Small,
    @SerializedName("Medium")
    Medium,
    @SerializedName("Large")
    Large,
    @SerializedName("ExtraLarge")
    ExtraLarge,
    @SerializedName("Unknown")
    Unknown
}
