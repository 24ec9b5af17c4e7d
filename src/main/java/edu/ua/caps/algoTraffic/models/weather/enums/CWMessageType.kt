/*
 * Classifies a message as an alert, update, cancel, acknowledge or error.
 */
package edu.ua.caps.algoTraffic.models.weather.enums

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue
import com.google.gson.annotations.SerializedName

@Suppress("unused")
enum class CWMessageType {
    @SerializedName("alert")
    Alert,

    @SerializedName("update")
    Update,

    @SerializedName("cancel")
    Cancel,

    @SerializedName("acknowledge")
    Acknowledge,

    @SerializedName("error")
    Error,

    /**
     * Jackson falls back here only with READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE on, since by
     * default its lowercase inputs do not match these capitalized names.
     */
    @JsonEnumDefaultValue
    Unknown
}
