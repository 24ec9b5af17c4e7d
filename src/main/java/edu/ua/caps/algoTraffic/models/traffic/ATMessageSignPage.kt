package edu.ua.caps.algoTraffic.models.traffic

import com.google.gson.annotations.SerializedName
import edu.ua.caps.algoTraffic.models.traffic.enums.ATAlignment
import kotlinx.serialization.Serializable

/**
 * Represents a page of content rendered by an ATMessage Sign.
 */
@Serializable
data class ATMessageSignPage(
    @SerializedName("pageOnSeconds") val pageOnSeconds: Int?,
    @SerializedName("pageOffSeconds") val pageOffSeconds: Int?,
    @SerializedName("alignment") val alignment: ATAlignment? = null,
    @SerializedName("lines") val lines: List<ATMessageSignLine?>?
)
