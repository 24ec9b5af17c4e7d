/*
 * Lists the recommended responses, putting lowercase Gson names on capitalized constants.
 */
package edu.ua.caps.algoTraffic.models.weather.enums

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue
import com.google.gson.annotations.SerializedName

@Suppress("unused")
enum class CWResponse {
    @SerializedName("shelter")
    Shelter,

    @SerializedName("evacuate")
    Evacuate,

    @SerializedName("prepare")
    Prepare,

    @SerializedName("execute")
    Execute,

    @SerializedName("avoid")
    Avoid,

    @SerializedName("monitor")
    Monitor,

    @SerializedName("assess")
    Assess,

    /**
     * The wire name stays camelCase, as allClear, while the constant is AllClear.
     */
    @SerializedName("allClear")
    AllClear,

    @SerializedName("none")
    None,

    /**
     * None is a real response value from the wire; Unknown is only Jackson's default for unmatched
     * input.
     */
    @JsonEnumDefaultValue
    Unknown
}
