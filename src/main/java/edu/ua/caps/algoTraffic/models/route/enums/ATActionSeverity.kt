/*
 * Action severity levels, each bound by Gson to its identically spelled JSON string, ordered
 * Quite, Light, Heavy, then Unknown and None.
 */
package edu.ua.caps.algoTraffic.models.route.enums

import com.google.gson.annotations.SerializedName

enum class ATActionSeverity {
    @SerializedName("Quite")
    Quite,
    @SerializedName("Light")
    Light,
    @SerializedName("Heavy")
    Heavy,
    @SerializedName("Unknown")
    Unknown,
    @SerializedName("None")
    None;
}
