/*
 * Checks that a MapViewWrapper tap picks back the map object under it, for every GeoJSON geometry
 * kind. Each feature in `layer` becomes a map object through `options` and
 * LocalGeoJsonTypeToHEREMapObject.create, and that object is added to a MapView laid out by
 * Robolectric. For each feature, `tapAt` centres the map on the feature's "tap" place and sends a
 * touch at the view's middle. The tap listener stores getClickedMapObject's result in `clicked`,
 * which the assertions then read. A last tap away from every feature must leave `clicked` null.
 */
package edu.ua.caps.algoTraffic

import android.app.Application
import android.graphics.Bitmap
import android.view.MotionEvent
import androidx.test.core.app.ApplicationProvider
import com.here.sdk.core.Color
import com.here.sdk.core.GeoCoordinates
import com.here.sdk.mapview.MapImageFactory
import com.here.sdk.mapview.MapView
import edu.ua.caps.algoTraffic.models.local.LocalGeoJsonTypeToHEREMapObject
import edu.ua.caps.algoTraffic.models.local.LocalMapObjectCreationOptions
import io.github.dellisd.spatialk.geojson.FeatureCollection
import io.github.dellisd.spatialk.geojson.Geometry
import io.github.dellisd.spatialk.geojson.GeometryCollection
import io.github.dellisd.spatialk.geojson.LineString
import io.github.dellisd.spatialk.geojson.MultiLineString
import io.github.dellisd.spatialk.geojson.MultiPolygon
import io.github.dellisd.spatialk.geojson.Point
import io.github.dellisd.spatialk.geojson.Polygon
import kotlinx.serialization.json.double
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MapViewWrapperTest {
    /**
     * One feature per geometry kind. Each "tap" property is a [longitude, latitude] pair that lies
     * on or inside its geometry. For example, the polygon's [-87.18, 33.2] falls within the square
     * from -87.2 to -87.16 and 33.18 to 33.22. The multi polygon's [-87.08, 33.3] falls in its
     * second square, and the collection's [-86.98, 33.2] lies on its line from -87.0 to -86.96.
     */
    private val layer = """{"type":"FeatureCollection","features":[
        {"type":"Feature","id":"point","properties":{"tap":[-87.5,33.2]},
         "geometry":{"type":"Point","coordinates":[-87.5,33.2]}},
        {"type":"Feature","id":"line","properties":{"tap":[-87.4,33.2]},
         "geometry":{"type":"LineString","coordinates":[[-87.4,33.2],[-87.38,33.22]]}},
        {"type":"Feature","id":"lines","properties":{"tap":[-87.29,33.25]},
         "geometry":{"type":"MultiLineString","coordinates":[[[-87.3,33.2],[-87.28,33.2]],[[-87.3,33.25],[-87.28,33.25]]]}},
        {"type":"Feature","id":"polygon","properties":{"tap":[-87.18,33.2]},
         "geometry":{"type":"Polygon","coordinates":[[[-87.2,33.18],[-87.16,33.18],[-87.16,33.22],[-87.2,33.22],[-87.2,33.18]]]}},
        {"type":"Feature","id":"polygons","properties":{"tap":[-87.08,33.3]},
         "geometry":{"type":"MultiPolygon","coordinates":[[[[-87.1,33.18],[-87.06,33.18],[-87.06,33.22],[-87.1,33.18]]],
                                                          [[[-87.1,33.28],[-87.06,33.28],[-87.06,33.32],[-87.1,33.32],[-87.1,33.28]]]]}},
        {"type":"Feature","id":"collection","properties":{"tap":[-86.98,33.2]},
         "geometry":{"type":"GeometryCollection","geometries":[{"type":"Point","coordinates":[-87.0,33.3]},
                     {"type":"LineString","coordinates":[[-87.0,33.2],[-86.96,33.2]]}]}}]}"""

    /**
     * A blank 20 by 20 bitmap serves as the marker image for points.
     */
    private val image = MapImageFactory.fromBitmap(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888))
    /**
     * The ARGB literal is larger than Int.MAX_VALUE as a Long, so toInt gives the negative Int
     * that has the same opaque-red bits.
     */
    private val red = Color.valueOf(0xFFFF0000.toInt())

    /** As MapViewModel makes them for a layer. */
    private fun options(geometry: Geometry): LocalMapObjectCreationOptions = when (geometry) {
        is Point -> LocalMapObjectCreationOptions.CreateMarker(geometry, image)
        is LineString -> LocalMapObjectCreationOptions.CreatePolyline(geometry, 1000000, 10.0, red, 1, 3.0, red)
        is MultiLineString -> LocalMapObjectCreationOptions.CreateMultiPolyline(geometry, 1000000, 10.0, red, 1, 3.0, red)
        is Polygon -> LocalMapObjectCreationOptions.CreatePolygon(geometry, 1000000, 10.0, red, red, 1, 3.0, red, red)
        is MultiPolygon -> LocalMapObjectCreationOptions.CreateMultiPolygon(geometry, 1000000, 10.0, red, red, 1, 3.0, red, red)
        is GeometryCollection -> LocalMapObjectCreationOptions.CreateGeometryCollection(geometry.geometries.map(::options))
    }

    @Test
    fun eachGeometryKindIsDrawnAndPickedBackByATapAtItsPlace() {
        // onCreate must run before the view is used. The 800 by 800 layout puts the view's middle
        // at (400, 400), which is where every tap is sent.
        val mapView = MapView(ApplicationProvider.getApplicationContext()).apply {
            onCreate(null)
            layout(0, 0, 800, 800)
        }
        val mapViewWrapper = MapViewWrapper(mapView)
        var clicked: LocalMapObject? = null
        // The listener runs on each tap the wrapper recognises and records whichever map object
        // getClickedMapObject finds at that point.
        mapViewWrapper.addTapGestureListener({ clicked = mapViewWrapper.getClickedMapObject(it) }, 2.0)
        fun tapAt(place: GeoCoordinates) {
            // At zoom 14, centring on the place puts it under the view's middle pixel, so the
            // touch at (400, 400) lands on it.
            mapViewWrapper.changeMapCenter(place, 14.0)
            // Clearing first means a result left over from the previous feature's tap cannot
            // satisfy the next assertion.
            clicked = null
            listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
                // A down and an up at the same point and time count as a single tap.
                mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, 400f, 400f, 0))
            }
        }

        val features = FeatureCollection.fromJson(layer)
        // The `!!` makes the test fail at this point if create returns null for any geometry kind.
        val mapObjects = features.map { feature ->
            LocalGeoJsonTypeToHEREMapObject.create(options(feature.geometry!!))!!.also { it.addToMap(mapView) }
        }

        // zip pairs features and map objects in the same order, because both lists come from the
        // same `features`.
        features.zip(mapObjects).forEach { (feature, mapObject) ->
            val (longitude, latitude) = feature.properties["tap"]!!.jsonArray.map { it.jsonPrimitive.double }
            tapAt(GeoCoordinates(latitude, longitude))
            // feature.id is the assertion message, so a failure names the geometry kind that was
            // not picked.
            assertTrue(feature.id, clicked != null && mapObject.contains(clicked!!))
        }
        // Latitude 33.0 is south of every feature, whose lowest latitude is 33.18, so nothing
        // should be picked there.
        tapAt(GeoCoordinates(33.0, -87.0))
        assertNull(clicked)
    }
}
