/*
 * Dimension codes that Gson binds to identically spelled JSON strings; an unlisted string yields
 * null, not Unknown.
 */
package edu.ua.caps.algoTraffic.models.route.enums

import com.google.gson.annotations.SerializedName

enum class ATDimension {
    @SerializedName("P")
    P,
    @SerializedName("Curve")
    Curve,
    @SerializedName("Surface")
    Surface,
    @SerializedName("Collapse")
    Collapse,
    @SerializedName("Dontcare")
    Dontcare,
    @SerializedName("True")
    True,
    @SerializedName("Unknown")
    Unknown;
}
