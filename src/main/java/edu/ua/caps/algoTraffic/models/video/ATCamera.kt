/*
 * Holds one traffic camera's record, which Gson maps by the serialized field names and which can
 * be handed between Android components as a Parcelable. Its display text comes from the nested
 * location.
 */
package edu.ua.caps.algoTraffic.models.video

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import edu.ua.caps.algoTraffic.models.local.DecodableAlgoObject
import edu.ua.caps.algoTraffic.models.location.ATLocation
import edu.ua.caps.algoTraffic.models.traffic.enums.ATRegion
import edu.ua.caps.algoTraffic.models.video.enums.ATStreamAccessLevel
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

@Parcelize
@Serializable
data class ATCamera constructor(
        @SerializedName("id"                ) val id                : Long,
        @SerializedName("location"          ) val location          : ATLocation?,
        @SerializedName("responsibleRegion" ) val responsibleRegion : ATRegion?,
        @SerializedName("hlsUrl"            ) val hlsUrl            : String?,
        @SerializedName("imageUrl"          ) val imageUrl          : String?,
        @SerializedName("accessLevel"       ) val accessLevel       : ATStreamAccessLevel?
) : Parcelable, DecodableAlgoObject {

    /**
     * Never null: falls back to "Unknown Rd" when the location or its route designator is missing.
     */
    val title: String
        get() = this.location?.displayRouteDesignator ?: "Unknown Rd"
    /**
     * Null when there is no location or no cross street.
     */
    val subtitle: String?
        get() = this.location?.displayCrossStreet

    /**
     * Repeats the title property's logic rather than calling it, so a changed fallback must be
     * edited in both places.
     */
    fun title() = this.location?.displayRouteDesignator ?: "Unknown Rd"
    fun subtitle() = this.location?.displayCrossStreet
}
