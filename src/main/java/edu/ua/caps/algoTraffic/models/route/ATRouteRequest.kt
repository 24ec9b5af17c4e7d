/*
 * Holds a routing request's origin, destination and unit choice; either endpoint may be null, but
 * units has no default.
 */
package edu.ua.caps.algoTraffic.models.route

import com.google.gson.annotations.SerializedName

import edu.ua.caps.algoTraffic.models.location.ATCoordinate
import edu.ua.caps.algoTraffic.models.route.enums.ATRoutingUnitType

/**
 * The Gson names match the property names.
 */
data class ATRouteRequest(
    @SerializedName("origin") val origin: ATCoordinate?,
    @SerializedName("destination") val destination: ATCoordinate?,
    @SerializedName("units") val units: ATRoutingUnitType
)
