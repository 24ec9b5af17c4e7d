/*
 * Enumerates alert kinds, and Gson maps each JSON string to the constant with the same spelling.
 */
package edu.ua.caps.algoTraffic.models.alea.enums

import com.google.gson.annotations.SerializedName

/**
 * The alert type.
 */
enum class ATAleaAlertType {
    @SerializedName("Amber")
    Amber,

    @SerializedName("Blue")
    Blue,

    @SerializedName("MissingSenior")
    MissingSenior,

    @SerializedName("MissingChild")
    MissingChild,

    @SerializedName("MissingChildMedia")
    MissingChildMedia,

    /**
     * Gson picks Unknown only when the JSON holds the exact string "Unknown".
     */
    @SerializedName("Unknown")
    Unknown
}
