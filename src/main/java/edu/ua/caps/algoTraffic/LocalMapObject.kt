/*
 * One sealed type over a HERE map marker, polyline or polygon, each optional, so callers can hold
 * any of them uniformly.
 */
package edu.ua.caps.algoTraffic

import com.here.sdk.mapview.MapMarker
import com.here.sdk.mapview.MapPolygon
import com.here.sdk.mapview.MapPolyline

sealed class LocalMapObject {

  class LocalMarker(
    val marker: MapMarker? = null,
  ) : LocalMapObject()

  class LocalPolyline(
    val polyline: MapPolyline? = null,
  ) : LocalMapObject()

  class LocalPolygon(
    val polygon: MapPolygon? = null,
  ) : LocalMapObject()

}
