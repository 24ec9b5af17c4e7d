/*
 * Holds one roadside message sign as decoded from JSON, with its size, beacon, location and
 * display pages, and derives the text and marker icon used to show it. The marker choice depends
 * on isOn, which counts the pages.
 */
package edu.ua.caps.algoTraffic.models.traffic

import androidx.annotation.DrawableRes

import com.google.gson.annotations.SerializedName

import edu.ua.caps.algoTraffic.R
import edu.ua.caps.algoTraffic.models.local.DecodableAlgoObject
import edu.ua.caps.algoTraffic.models.location.ATLocation
import edu.ua.caps.algoTraffic.models.traffic.enums.ATBeaconType
import edu.ua.caps.algoTraffic.models.traffic.enums.ATRegion

import kotlinx.serialization.Serializable

@Serializable
data class ATMessageSign (
    @SerializedName("id")
    val id: Long,

    @SerializedName("responsibleRegion")
    val responsibleRegion: ATRegion? = null,

    @SerializedName("heightPixels")
    val heightPixels: Int,

    @SerializedName("widthPixels")
    val widthPixels: Int,

    @SerializedName("characterHeightPixels")
    val characterHeightPixels: Int,

    @SerializedName("characterWidthPixels")
    val characterWidthPixels: Int,

    @SerializedName("beaconType")
    val beaconType: ATBeaconType? = null,

    @SerializedName("beaconOn")
    val beaconOn: Boolean,

    @SerializedName("location")
    val location: ATLocation? = null,

    @SerializedName("pages")
    val pages: List<ATMessageSignPage?>? = null
): DecodableAlgoObject {
    fun getTitle(): String {
        // Joins the route designator and " at " plus the cross street, leaving out any missing
        // part, so "I-65" and "Exit 10" give "I-65 at Exit 10" and a null location gives an empty
        // title.
        return "${location?.routeDesignator ?: ""}${location?.displayCrossStreet?.let { " at $it"} ?: ""}"
    }

    fun isOn(): Boolean {
        // Elvis binds tighter than ">", so null or empty pages give false; null entries in the
        // list still count as pages.
        return pages?.size ?: 0 > 0
    }

    @DrawableRes
    fun getMarkerImage(): Int {
        // The sign shows the "on" marker whenever it has at least one page, whatever beaconOn
        // says.
        return if (isOn()) R.drawable.ic_marker_message_sign_on else R.drawable.ic_marker_message_sign_off
    }

    /**
     * Fixed text, the same for every sign.
     */
    fun getSubtitle(): String {
        return "Updated by ALDOT"
    }
}
