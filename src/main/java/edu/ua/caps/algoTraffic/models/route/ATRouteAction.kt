/*
 * Holds one route action: its type, direction, severity and instruction text, read from JSON keys
 * of the same names.
 */
package edu.ua.caps.algoTraffic.models.route

import com.google.gson.annotations.SerializedName
import edu.ua.caps.algoTraffic.models.route.enums.ATActionDirection
import edu.ua.caps.algoTraffic.models.route.enums.ATActionSeverity
import edu.ua.caps.algoTraffic.models.route.enums.ATActionType
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so kotlinx decoding accepts an object that leaves out any key, and
 * ATRouteAction() builds an empty action.
 */
@Serializable
data class ATRouteAction (
    @SerializedName("type")
    val type: ATActionType? = null,

    @SerializedName("direction")
    val direction: ATActionDirection? = null,

    @SerializedName("severity")
    val severity: ATActionSeverity? = null,

    @SerializedName("instruction")
    val instruction: String? = null
)
