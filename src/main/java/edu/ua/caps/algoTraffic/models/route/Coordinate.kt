package edu.ua.caps.algoTraffic.models.route

import com.google.gson.annotations.SerializedName

/**
 * A point of a route geometry, in the x (longitude) and y (latitude) the API writes.
 */
data class Coordinate(
    @SerializedName("x")
    val x: Double,
    @SerializedName("y")
    val y: Double
)
