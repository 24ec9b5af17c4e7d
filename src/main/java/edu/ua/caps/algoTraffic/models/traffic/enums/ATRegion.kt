/*
 * Names regions that Gson reads from strings equal to each constant's name, and gives each a
 * display title.
 */
package edu.ua.caps.algoTraffic.models.traffic.enums

import com.google.gson.annotations.SerializedName

enum class ATRegion {
    @SerializedName("ALDOT") ALDOT,
    @SerializedName("EastCentral") EastCentral,
    @SerializedName("Southeast") Southeast,
    @SerializedName("Southwest") Southwest,
    @SerializedName("WestCentral") WestCentral,
    @SerializedName("North") North,
    @SerializedName("Unknown") Unknown;

    /**
     * The two compound names gain a space, and Unknown yields null, so callers need a fallback
     * when showing a title.
     */
    val regionTitle: String?
        get() {
            return when (this) {
                // ALDOT is shown as "All" rather than by its own name.
                ATRegion.ALDOT -> "All"
                ATRegion.North -> "North"
                ATRegion.WestCentral -> "West Central"
                ATRegion.EastCentral -> "East Central"
                ATRegion.Southwest -> "Southwest"
                ATRegion.Southeast -> "Southeast"
                ATRegion.Unknown -> null
            }
        }
}
