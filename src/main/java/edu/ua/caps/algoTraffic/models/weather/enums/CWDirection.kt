/*
 * Gives the eight compass points plus a fallback, with each Gson name matching its constant.
 */
package edu.ua.caps.algoTraffic.models.weather.enums

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue
import com.google.gson.annotations.SerializedName

@Suppress("unused")
enum class CWDirection {
    @SerializedName("N")
    N,

    @SerializedName("NE")
    NE,

    @SerializedName("E")
    E,

    @SerializedName("SE")
    SE,

    @SerializedName("S")
    S,

    @SerializedName("SW")
    SW,

    @SerializedName("W")
    W,

    @SerializedName("NW")
    NW,

    /**
     * Jackson picks this only with READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE enabled; Gson
     * yields null for unmatched input instead.
     */
    @JsonEnumDefaultValue
    Unknown
}
