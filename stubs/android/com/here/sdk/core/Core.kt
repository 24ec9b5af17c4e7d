/*
 * STAND-IN for the HERE SDK's core types (com.here.sdk.core), part of a map renderer that can't be had
 * here. Only the members the app calls: plain values, GeoBox.containing, geometries that refuse too
 * few vertices, and Color.valueOf.
 */
package com.here.sdk.core

import com.here.sdk.core.errors.InstantiationErrorCode
import com.here.sdk.core.errors.InstantiationErrorException

data class GeoCoordinates(val latitude: Double, val longitude: Double, val altitude: Double? = null)

class GeoCoordinatesUpdate(val coordinates: GeoCoordinates)

/** A null bearing or tilt leaves the camera's own. */
class GeoOrientationUpdate(val bearing: Double?, val tilt: Double?)

data class Point2D(val x: Double = 0.0, val y: Double = 0.0)

data class Size2D(val width: Double, val height: Double)

data class Rectangle2D(val origin: Point2D, val size: Size2D)

data class Anchor2D(val horizontal: Double, val vertical: Double)

data class GeoBox(val southWestCorner: GeoCoordinates, val northEastCorner: GeoCoordinates) {
    companion object {
        /** The smallest box holding every coordinate, or null for none. */
        fun containing(geoCoordinates: List<GeoCoordinates>): GeoBox? {
            if (geoCoordinates.isEmpty()) return null
            return GeoBox(
                GeoCoordinates(geoCoordinates.minOf { it.latitude }, geoCoordinates.minOf { it.longitude }),
                GeoCoordinates(geoCoordinates.maxOf { it.latitude }, geoCoordinates.maxOf { it.longitude })
            )
        }
    }
}

/** Throws [InstantiationErrorException] for fewer than two vertices. */
class GeoPolyline(val vertices: List<GeoCoordinates>) {
    init {
        if (vertices.size < 2) throw InstantiationErrorException(InstantiationErrorCode.TOO_FEW_VERTICES)
    }
}

/** Throws [InstantiationErrorException] for fewer than three vertices. */
class GeoPolygon(val vertices: List<GeoCoordinates>) {
    init {
        if (vertices.size < 3) throw InstantiationErrorException(InstantiationErrorCode.TOO_FEW_VERTICES)
    }
}

/** Components from 0 to 1. */
data class Color(val red: Float, val green: Float, val blue: Float, val alpha: Float) {
    companion object {
        fun valueOf(argb: Int) = Color(
            (argb shr 16 and 0xFF) / 255f,
            (argb shr 8 and 0xFF) / 255f,
            (argb and 0xFF) / 255f,
            (argb ushr 24) / 255f
        )

        fun valueOf(red: Float, green: Float, blue: Float, alpha: Float) = Color(red, green, blue, alpha)
    }
}

/** A position fix; the optional values stay null until set. */
class Location(val coordinates: GeoCoordinates) {
    var bearingInDegrees: Double? = null
    var speedInMetersPerSecond: Double? = null
    var horizontalAccuracyInMeters: Double? = null
}
