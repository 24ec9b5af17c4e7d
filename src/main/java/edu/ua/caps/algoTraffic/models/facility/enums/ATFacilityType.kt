/*
 * Classifies state facilities as decoded by Gson and maps each kind to a title, map marker and
 * sheet icon. Only WelcomeCenter and RestArea have images; Other yields null for both.
 */
package edu.ua.caps.algoTraffic.models.facility.enums

import com.google.gson.annotations.SerializedName
import edu.ua.caps.algoTraffic.R
import edu.ua.caps.algoTraffic.models.local.MapLayer

enum class ATFacilityType {
    @SerializedName("WelcomeCenter")
    WelcomeCenter,
    @SerializedName("RestArea")
    RestArea,
    @SerializedName("Other")
    Other;

    /**
     * Other falls through to the else branch, giving "Other State Facilities".
     */
    val title: String
        get() = when (this) {
            WelcomeCenter -> "Welcome Center"
            RestArea -> "Rest Area"
            else -> "Other State Facilities"
        }

    /**
     * Returns a drawable resource ID picked by open state, so RestArea with isOpen false gives the
     * closed rest-area marker; callers must handle null for Other.
     */
    fun markerImage(isOpen: Boolean = true): Int? {
        return when (this) {
            WelcomeCenter -> if (isOpen) R.drawable.ic_marker_welcome_center_open else R.drawable.ic_marker_welcome_center_closed
            RestArea -> if (isOpen) R.drawable.ic_marker_rest_area_open else R.drawable.ic_marker_rest_area_closed
            else -> null
        }
    }

    /**
     * Both named kinds share the icon of the Facility map layer.
     */
    val sheetIcon: Int?
        get() = when (this) {
            WelcomeCenter -> MapLayer.Facility.icon
            RestArea -> MapLayer.Facility.icon
            else -> null
        }
}
