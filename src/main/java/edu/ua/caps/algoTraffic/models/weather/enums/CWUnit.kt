/*
 * Names the units attached to forecast readings; each Gson name is identical to its constant.
 */
package edu.ua.caps.algoTraffic.models.weather.enums

import com.google.gson.annotations.SerializedName

enum class CWUnit {
    @SerializedName("C")
    C,

    @SerializedName("F")
    F,

    @SerializedName("Percent")
    Percent,

    @SerializedName("Mph")
    Mph,

    @SerializedName("Kph")
    Kph,

    /**
     * This Unknown, unlike the others, has a Gson name and no Jackson default annotation.
     */
    @SerializedName("Unknown")
    Unknown
}
