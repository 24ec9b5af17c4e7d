/*
 * Names place categories that Gson reads from JSON strings equal to each constant's name; Unknown
 * is just one more named value, and the enum carries no behavior or mapping of its own.
 */
package edu.ua.caps.algoTraffic.models.traffic.enums

import com.google.gson.annotations.SerializedName

enum class ATGeocodeCategory {
    @SerializedName("School") School,
    @SerializedName("HigherEducation") HigherEducation,
    @SerializedName("Restaurant") Restaurant,
    @SerializedName("FastFood") FastFood,
    @SerializedName("Bar") Bar,
    @SerializedName("SportsComplex") SportsComplex,
    @SerializedName("Library") Library,
    @SerializedName("Museum") Museum,
    @SerializedName("Store") Store,
    @SerializedName("ConvenienceStore") ConvenienceStore,
    @SerializedName("GasStation") GasStation,
    @SerializedName("Grocery") Grocery,
    @SerializedName("Unknown") Unknown;

}
