/*
 * STAND-IN for the HERE SDK's map items and camera updates (com.here.sdk.mapview), part of a map
 * renderer that can't be had here. Only the members the app calls; the items hold their geometry and
 * style for the stand-in MapView to keep and pick.
 */
package com.here.sdk.mapview

import android.graphics.Bitmap
import com.here.sdk.animation.EasingFunction
import com.here.sdk.core.Color
import com.here.sdk.core.GeoBox
import com.here.sdk.core.GeoCoordinates
import com.here.sdk.core.GeoCoordinatesUpdate
import com.here.sdk.core.GeoOrientationUpdate
import com.here.sdk.core.GeoPolygon
import com.here.sdk.core.GeoPolyline
import com.here.sdk.core.Location
import com.here.sdk.core.Rectangle2D
import com.here.time.Duration

/** A marker's picture; its size is the one tapped. */
class MapImage internal constructor(val bitmap: Bitmap) {
    val width get() = bitmap.width
    val height get() = bitmap.height
}

object MapImageFactory {
    fun fromBitmap(bitmap: Bitmap) = MapImage(bitmap)
}

/** Centred on its coordinates. */
class MapMarker(val coordinates: GeoCoordinates, val image: MapImage) {
    var drawOrder = 0
}

/** The line width is in view pixels. */
class MapPolyline(val geometry: GeoPolyline, var lineWidth: Double, var lineColor: Color) {
    var drawOrder = 0
}

class MapPolygon(val geometry: GeoPolygon, var fillColor: Color) {
    var outlineColor = Color(0f, 0f, 0f, 0f)
    var outlineWidth = 0.0
    var drawOrder = 0
}

class MapMeasure(val kind: Kind, val value: Double) {
    enum class Kind { ZOOM_LEVEL }
}

class MapCameraUpdate internal constructor(internal val applyTo: (MapCamera) -> Unit)

/** Carries only its end state: the stand-in camera jumps there. */
class MapCameraAnimation internal constructor(internal val update: MapCameraUpdate)

object MapCameraUpdateFactory {
    fun lookAt(box: GeoBox, orientation: GeoOrientationUpdate, viewRectangle: Rectangle2D) =
        MapCameraUpdate { it.lookAt(box, orientation, viewRectangle) }
}

object MapCameraAnimationFactory {
    fun flyTo(
        target: GeoCoordinatesUpdate,
        orientation: GeoOrientationUpdate,
        zoom: MapMeasure,
        bowFactor: Double,
        duration: Duration
    ) = MapCameraAnimation(MapCameraUpdate { it.lookAt(target.coordinates, orientation, zoom) })

    fun createAnimation(update: MapCameraUpdate, duration: Duration, easingFunction: EasingFunction) =
        MapCameraAnimation(update)
}

/** Keeps the shown position; nothing is drawn. */
class LocationIndicator {
    enum class IndicatorStyle { PEDESTRIAN }

    var isActive = false
        private set
    var location: Location? = null
        private set

    fun setLocationIndicatorStyle(style: IndicatorStyle) {}

    fun enable(mapView: MapView) {
        isActive = true
    }

    fun disable() {
        isActive = false
    }

    fun updateLocation(location: Location) {
        this.location = location
    }
}
