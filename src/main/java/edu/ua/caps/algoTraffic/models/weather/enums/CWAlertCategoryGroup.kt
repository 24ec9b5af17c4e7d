/*
 * Names the alert category groups so that both Gson and kotlinx.serialization can read and write
 * them.
 */
package edu.ua.caps.algoTraffic.models.weather.enums

import com.google.gson.annotations.SerializedName

import kotlinx.serialization.Serializable

@Serializable
@Suppress("unused")
enum class CWAlertCategoryGroup {
    @SerializedName("severe")
    severe,

    @SerializedName("flooding")
    flooding,

    @SerializedName("winter")
    winter,

    @SerializedName("tropical")
    tropical,

    @SerializedName("air")
    air,

    @SerializedName("heat")
    heat,

    @SerializedName("fog")
    fog,

    @SerializedName("wind")
    wind,

    @SerializedName("fire")
    fire,

    @SerializedName("marine")
    marine,

    @SerializedName("other")
    other,

    @SerializedName("administrative")
    administrative
}
