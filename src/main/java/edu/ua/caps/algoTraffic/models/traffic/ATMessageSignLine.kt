/*
 * Holds one line of a message sign's text, alignment and flash on/off timing, mapped by both Gson
 * and kotlinx.serialization.
 */
package edu.ua.caps.algoTraffic.models.traffic

import com.google.gson.annotations.SerializedName
import edu.ua.caps.algoTraffic.models.traffic.enums.ATAlignment
import kotlinx.serialization.Serializable

/**
 * Only alignment has a default, so Kotlin callers must pass the other three fields, even as null.
 */
@Serializable
data class ATMessageSignLine(
    @SerializedName("alignment") val alignment: ATAlignment? = null,
    @SerializedName("flashOnSeconds") val flashOnSeconds: Int?,
    @SerializedName("flashOffSeconds") val flashOffSeconds: Int?,
    @SerializedName("text") val text: String?
)
