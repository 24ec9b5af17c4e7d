/*
 * Orders urgency from Immediate to Past, using lowercase Gson names.
 */
package edu.ua.caps.algoTraffic.models.weather.enums

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue
import com.google.gson.annotations.SerializedName

@Suppress("unused")
enum class CWUrgency {
    @SerializedName("immediate")
    Immediate,

    @SerializedName("expected")
    Expected,

    @SerializedName("future")
    Future,

    @SerializedName("past")
    Past,

    /**
     * Jackson reaches this only when READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE is enabled; Gson
     * maps unmatched input to null.
     */
    @JsonEnumDefaultValue
    Unknown
}
