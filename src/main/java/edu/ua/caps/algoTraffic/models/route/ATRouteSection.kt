/*
 * Describes one leg of a route: its actions, endpoints, transport mode and timing.
 */
package edu.ua.caps.algoTraffic.models.route

import com.google.gson.annotations.SerializedName

import edu.ua.caps.algoTraffic.models.location.ATCoordinate
import edu.ua.caps.algoTraffic.models.route.enums.ATTransportMode

import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

/**
 * Both Gson and kotlinx serialization produce the same keys here, since every property name equals
 * its SerializedName string.
 */
@Serializable
data class ATRouteSection(
    @SerializedName("actions") val actions: List<ATRouteAction>? = null,
    @SerializedName("origin") val origin: ATCoordinate? = null,
    @SerializedName("destination") val destination: ATCoordinate? = null,
    @SerializedName("arrivalTime") val arrivalTime: Instant,
    @SerializedName("departureTime") val departureTime: Instant,
    @SerializedName("transportMode") val transportMode: ATTransportMode? = null
)
