/*
 * Lists stream access levels, and Gson reads and writes each constant as the JSON string in its
 * @SerializedName annotation.
 */
package edu.ua.caps.algoTraffic.models.video.enums

import com.google.gson.annotations.SerializedName

/**
 * Renaming a constant keeps its JSON form, since the annotation fixes the serialized string.
 */
enum class ATStreamAccessLevel {

    @SerializedName("Public")
    Public,

    @SerializedName("Media")
    Media,

    @SerializedName("FirstResponder")
    FirstResponder,

    @SerializedName("Stakeholder")
    Stakeholder,

    @SerializedName("ALDOT")
    ALDOT,

    @SerializedName("Hidden")
    Hidden,

    @SerializedName("Unknown")
    Unknown
}
