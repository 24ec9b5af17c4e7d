/*
 * Maneuver directions that Gson reads and writes under JSON strings spelled exactly like each
 * constant, Left through None.
 */
package edu.ua.caps.algoTraffic.models.route.enums

import com.google.gson.annotations.SerializedName

enum class ATActionDirection {

    @SerializedName("Left")
    Left,
    @SerializedName("Right")
    Right,
    @SerializedName("Middle")
    Middle,
    @SerializedName("Unknown")
    Unknown,
    @SerializedName("None")
    None;
}
