/*
 * Tags the kind of feature a properties object describes; its lowercase and camelCase Gson names
 * match the constants.
 */
package edu.ua.caps.algoTraffic.models.weather.enums

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue
import com.google.gson.annotations.SerializedName

enum class CWFeaturePropertiesType {
    @SerializedName("alert")
    alert,

    @SerializedName("zoneAlert")
    zoneAlert,

    @SerializedName("land")
    land,

    @SerializedName("coastal")
    coastal,

    @SerializedName("county")
    county,

    @SerializedName("fire")
    fire,

    @SerializedName("marine")
    marine,

    @SerializedName("offShore")
    offShore,

    @SerializedName("forecast")
    forecast,

    /**
     * Jackson's fallback, used only with READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE on; Gson
     * returns null for unmatched input.
     */
    @JsonEnumDefaultValue
    unknown
}
