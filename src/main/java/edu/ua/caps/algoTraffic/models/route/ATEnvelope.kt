/*
 * Holds a bounding box read from JSON by Gson: its x and y limits, its size measures, an emptiness
 * flag and an optional centre point.
 */
package edu.ua.caps.algoTraffic.models.route

import com.google.gson.annotations.SerializedName

/**
 * Each SerializedName key equals its property name, so renaming a property keeps the JSON key
 * unchanged; only centre is mutable and nullable.
 */
data class ATEnvelope(
    @SerializedName("isNull")
    val isNull: Boolean,
    @SerializedName("width")
    val width: Double,
    @SerializedName("height")
    val height: Double,
    @SerializedName("diameter")
    val diameter: Double,
    @SerializedName("minX")
    val minX: Double,
    @SerializedName("maxX")
    val maxX: Double,
    @SerializedName("minY")
    val minY: Double,
    @SerializedName("maxY")
    val maxY: Double,
    @SerializedName("area")
    val area: Double,
    @SerializedName("minExtent")
    val minExtent: Double,
    @SerializedName("maxExtent")
    val maxExtent: Double,
    @SerializedName("centre")
    var centre: Coordinate?
)
