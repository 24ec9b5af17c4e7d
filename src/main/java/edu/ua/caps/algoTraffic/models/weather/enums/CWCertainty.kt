/*
 * Grades event certainty, using lowercase Gson wire names.
 */
package edu.ua.caps.algoTraffic.models.weather.enums

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue
import com.google.gson.annotations.SerializedName

@Suppress("unused")
enum class CWCertainty {
    @SerializedName("observed")
    Observed,

    @SerializedName("likely")
    Likely,

    @SerializedName("possible")
    Possible,

    @SerializedName("unlikely")
    Unlikely,

    @JsonEnumDefaultValue
    Unknown
}
