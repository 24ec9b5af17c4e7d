/*
 * A facility record decoded from JSON: it holds identity, open state, type and kiosk size, plus
 * nullable lists of parking, phones, amenities, travel times, routes, locations, map settings and
 * events. Computed properties turn these fields into display values. The title mirrors the name,
 * the subtitle joins location descriptors, and the marker image comes from the type and the open
 * flag.
 */
package edu.ua.caps.algoTraffic.models.facility

import com.google.gson.annotations.SerializedName
import edu.ua.caps.algoTraffic.models.facility.enums.ATFacilityType
import edu.ua.caps.algoTraffic.models.facility.enums.ATKioskSizeClass
import edu.ua.caps.algoTraffic.models.local.DecodableAlgoObject
import edu.ua.caps.algoTraffic.models.location.ATLocation
import edu.ua.caps.algoTraffic.models.traffic.ATTrafficEvent
import edu.ua.caps.algoTraffic.models.traveltime.ATTravelTime
import kotlinx.serialization.Serializable

@Serializable
data class ATFacility(
    @SerializedName("id") val id: Long,
    @SerializedName("name") val name: String?,
    @SerializedName("code") val code: String?,
    @SerializedName("open") val open: Boolean,
    @SerializedName("type") val type: ATFacilityType?,
    @SerializedName("kioskSizeClass") val kioskSizeClass: ATKioskSizeClass?,
    @SerializedName("parkingSpaces") val parkingSpaces: List<ATFacilityParking?>?,
    @SerializedName("phones") val phones: List<ATFacilityPhone?>?,
    @SerializedName("amenities") val amenities: List<ATFacilityAmenity?>?,
    @SerializedName("travelTimes") val travelTimes: List<ATTravelTime?>?,
    @SerializedName("routesOfInterest") val routesOfInterest: List<ATFacilityRoute?>?,
    @SerializedName("locations") val locations: List<ATLocation?>?,
    @SerializedName("mapSettings") val mapSettings: List<ATFacilityMapSetting?>?,
    @SerializedName("events") val events: List<ATTrafficEvent?>?
) : DecodableAlgoObject {
    val title: String?
        get() = name

    /**
     * Each non-null location as "route direction MP milepost", comma-separated;
     * null when there is no such location.
     */
    val subtitle: String?
        get() {
            // Starts as null so the result stays null when locations is null or holds only nulls;
            // the first append turns null into an empty string.
            var subtitle: String? = null

            this.locations?.forEach { location ->
                if (location != null) {
                    // A ", " separator follows every entry unless it equals the list's last
                    // element; for example, a location with no route or direction and
                    // linearReference 5 yields "MP 5".
                    subtitle = (subtitle ?: "").plus(
                        "${location.displayRouteDesignator?.let { "$it " } ?: ""}${location.direction?.let { "${it.abbreviation()} " } ?: ""}MP ${location.linearReference}${
                            if (locations?.last() != location) ", " else ""
                        }"
                    )
                }
            }

            return subtitle
        }

    /**
     * Null when type is null; otherwise the type picks an image from the open flag.
     */
    val markerImage: Int?
        get() = this.type?.markerImage(this.open)
}
