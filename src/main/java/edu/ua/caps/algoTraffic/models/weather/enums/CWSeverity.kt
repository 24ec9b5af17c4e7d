/*
 * Ranks severity in declaration order, so ordinals rise as severity falls: Extreme is 0, Minor is
 * 3 and Unknown is 4.
 */
package edu.ua.caps.algoTraffic.models.weather.enums

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue
import com.google.gson.annotations.SerializedName

@Suppress("unused")
enum class CWSeverity {
    @SerializedName("extreme")
    Extreme,

    @SerializedName("severe")
    Severe,

    @SerializedName("moderate")
    Moderate,

    @SerializedName("minor")
    Minor,

    /**
     * This is Jackson's default for unmatched strings, and it applies only through
     * READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE.
     */
    @JsonEnumDefaultValue
    Unknown
}
