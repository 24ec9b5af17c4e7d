/*
 * Turns GeoJSON geometries into HERE SDK map objects and wraps each one in a sealed type that
 * knows both its selected and unselected look. The companion's create takes a
 * LocalMapObjectCreationOptions, checks that the geometry has the expected GeoJSON type, converts
 * its coordinates with the utilities extensions, builds the HERE objects and applies the
 * unselected style before returning. Bad input comes back as a MapObjectException value, while a
 * HERE constructor that throws gives null. The multi and collection variants hold child wrappers
 * and pass styling, coordinate gathering, containment checks and map adding or removing down to
 * them. A caller creates a wrapper, adds it to a MapView, switches styles as selection changes and
 * later removes it from the same view; a URL marker is delivered through a callback instead.
 */
package edu.ua.caps.algoTraffic.models.local

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.toBitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.here.sdk.core.Color
import com.here.sdk.core.GeoCoordinates
import com.here.sdk.core.GeoPolygon
import com.here.sdk.core.GeoPolyline
import com.here.sdk.mapview.MapImage
import com.here.sdk.mapview.MapImageFactory
import com.here.sdk.mapview.MapMarker
import com.here.sdk.mapview.MapPolygon
import com.here.sdk.mapview.MapPolyline
import com.here.sdk.mapview.MapView
import edu.ua.caps.algoTraffic.LocalMapObject
import edu.ua.caps.algoTraffic.R
import edu.ua.caps.algoTraffic.utilities.hasSameLatLng
import edu.ua.caps.algoTraffic.utilities.toGeoCoordinate
import edu.ua.caps.algoTraffic.utilities.toListOfGeoCoordinates
import edu.ua.caps.algoTraffic.utilities.toListOfListOfGeoCoordinates
import edu.ua.caps.algoTraffic.utilities.toListOfListOfListOfGeoCoordinates
import io.github.dellisd.spatialk.geojson.LineString
import io.github.dellisd.spatialk.geojson.MultiLineString
import io.github.dellisd.spatialk.geojson.Point

/**
 * Represents a GeoJson geometry converted into a HERE map object.
 * GeoJson object types that cannot be converted into HERE map objects return MapObjectException.
 */
sealed class LocalGeoJsonTypeToHEREMapObject {

    /**
     * Wraps one MapMarker. Its draw orders are fixed numbers, 9000 when selected and 1000
     * otherwise, not values from the creation options or the companion constants. A selected
     * marker therefore sits above an unselected one, but its place against other shapes depends on
     * their own draw orders.
     */
    data class Marker(val marker: MapMarker) : LocalGeoJsonTypeToHEREMapObject() {
        override fun applySelectedStyle() {
            marker.drawOrder = 9000
        }

        override fun applyUnselectedStyle() {
            marker.drawOrder = 1000
        }

        /**
         * A marker has one point, so it always returns the two offset points built around it by
         * getListOfGeoCoordinatesFromOneGeoCoordinate.
         */
        override fun getListOfGeoCoordinates(): List<GeoCoordinates> {
            return getListOfGeoCoordinatesFromOneGeoCoordinate(marker.coordinates)
        }

        /**
         * Matches only a LocalMapObject.LocalMarker whose marker equals this one by ==, and any
         * other kind gives false. Because contains is an operator, this also answers
         * `localMapObject in wrapper`.
         */
        override fun contains(mapObject: LocalMapObject): Boolean {
            return if (mapObject is LocalMapObject.LocalMarker) mapObject.marker == marker else false
        }
    }
    /**
     * Wraps one MapPolyline together with both style sets, so selection can be switched back and
     * forth without rebuilding the HERE object. The unselected width and color are also the ones
     * createPolyline passes to the MapPolyline constructor.
     */
    data class Polyline(
        val polyline: MapPolyline,
        val selectedZIndex: Int,
        val selectedLineWidth: Double,
        val selectedLineColor: Color,
        val unselectedZIndex: Int,
        val unselectedLineWidth: Double,
        val unselectedLineColor: Color
    ) : LocalGeoJsonTypeToHEREMapObject() {
        /**
         * Mutates the wrapped MapPolyline in place. The wrapper keeps no selection flag, so
         * whichever style call ran last decides the look.
         */
        override fun applySelectedStyle() {
            polyline.lineWidth = selectedLineWidth
            polyline.lineColor = selectedLineColor
            polyline.drawOrder = selectedZIndex
        }

        override fun applyUnselectedStyle() {
            polyline.lineWidth = unselectedLineWidth
            polyline.lineColor = unselectedLineColor
            polyline.drawOrder = unselectedZIndex
        }

        override fun getListOfGeoCoordinates(): List<GeoCoordinates> {
            // Reads the vertices back from the HERE geometry instead of keeping the input list, so
            // the result matches what the MapPolyline actually holds.
            var listOfGeoCoordinates: List<GeoCoordinates> = polyline.geometry.vertices
            // a single vertex is widened into two corner points
            if (listOfGeoCoordinates.size == 1) {
                // Any exception while building the two offset points is swallowed and the result
                // becomes empty. Lists of zero, two or more vertices pass through unchanged.
                listOfGeoCoordinates = try {
                    getListOfGeoCoordinatesFromOneGeoCoordinate(listOfGeoCoordinates[0])
                } catch (e: Exception) {
                    emptyList()
                }
            }
            return listOfGeoCoordinates
        }

        /**
         * Only a LocalPolyline that wraps this same MapPolyline, compared by ==, counts as
         * contained.
         */
        override fun contains(mapObject: LocalMapObject): Boolean {
            return if (mapObject is LocalMapObject.LocalPolyline) mapObject.polyline == polyline else false
        }
    }
    /**
     * Groups the Polyline wrappers built from one MultiLineString. Styling goes through each child
     * Polyline, which was built with the same style values kept here.
     */
    data class MultiPolyline(
        val listOfPolylines : List<Polyline>,
        val selectedZIndex: Int,
        val selectedLineWidth: Double,
        val selectedLineColor: Color,
        val unselectedZIndex: Int,
        val unselectedLineWidth: Double,
        val unselectedLineColor: Color
    ) : LocalGeoJsonTypeToHEREMapObject() {
        override fun applySelectedStyle() {
            listOfPolylines.forEach { it.applySelectedStyle() }
        }

        override fun applyUnselectedStyle() {
            listOfPolylines.forEach { it.applyUnselectedStyle() }
        }

        override fun getListOfGeoCoordinates(): List<GeoCoordinates> {
            // Concatenates the children's coordinates in list order. For example, children with 3
            // and 2 vertices give 5 points, and a child with one vertex adds its two offset
            // points.
            var listOfGeoCoordinates: List<GeoCoordinates> = mutableListOf<GeoCoordinates>().apply {
                listOfPolylines.forEach { addAll(it.getListOfGeoCoordinates()) }
            }
            if (listOfGeoCoordinates.size == 1) {
                listOfGeoCoordinates = try {
                    getListOfGeoCoordinatesFromOneGeoCoordinate(listOfGeoCoordinates[0])
                } catch (e: Exception) {
                    emptyList()
                }
            }
            return listOfGeoCoordinates
        }

        /**
         * Only a LocalPolyline can match. The result is true as soon as any child wraps the same
         * MapPolyline, because the return inside the forEach lambda leaves contains at once.
         */
        override fun contains(mapObject: LocalMapObject): Boolean {
            if (mapObject is LocalMapObject.LocalPolyline) {
                listOfPolylines.forEach { if (it.contains(mapObject)) return true }
            }
            return false
        }
    }
    /**
     * Wraps one MapPolygon with selected and unselected fill, outline and draw-order values.
     * createPolygon builds the MapPolygon with only the unselected fill, and outline and draw
     * order are first set when create calls applyUnselectedStyle.
     */
    data class Polygon(
        val polygon: MapPolygon,
        val selectedZIndex: Int,
        val selectedLineWidth: Double,
        val selectedLineColor: Color,
        val selectedFillColor: Color,
        val unselectedZIndex: Int,
        val unselectedLineWidth: Double,
        val unselectedLineColor: Color,
        val unselectedFillColor: Color
    ) : LocalGeoJsonTypeToHEREMapObject() {
        /**
         * All four properties are set on every call, so the two style sets fully replace each
         * other.
         */
        override fun applySelectedStyle() {
            polygon.fillColor = selectedFillColor
            polygon.drawOrder = selectedZIndex
            polygon.outlineColor = selectedLineColor
            polygon.outlineWidth = selectedLineWidth
        }

        override fun applyUnselectedStyle() {
            polygon.fillColor = unselectedFillColor
            polygon.drawOrder = unselectedZIndex
            polygon.outlineColor = unselectedLineColor
            polygon.outlineWidth = unselectedLineWidth
        }

        override fun getListOfGeoCoordinates(): List<GeoCoordinates> {
            // The vertices come from the GeoPolygon inside the MapPolygon, which is the single
            // point list chosen in createPolygon and not the original rings.
            var listOfGeoCoordinates: List<GeoCoordinates> = polygon.geometry.vertices
            // a single vertex is widened into two corner points
            if (listOfGeoCoordinates.size == 1) {
                // As in Polyline, a failure while building the offset points gives an empty list
                // instead of an exception.
                listOfGeoCoordinates = try {
                    getListOfGeoCoordinatesFromOneGeoCoordinate(listOfGeoCoordinates[0])
                } catch (e: Exception) {
                    emptyList()
                }
            }
            return listOfGeoCoordinates
        }

        /**
         * Only a LocalPolygon wrapping this same MapPolygon, compared by ==, counts as contained.
         */
        override fun contains(mapObject: LocalMapObject): Boolean {
            return if (mapObject is LocalMapObject.LocalPolygon) mapObject.polygon == polygon else false
        }
    }
    /**
     * Groups the Polygon wrappers built from one GeoJSON MultiPolygon. Each child carries the same
     * style values, and the methods here only forward to the children.
     */
    data class MultiPolygon(
        val listOfPolygons : List<Polygon>,
        val selectedZIndex: Int,
        val selectedLineWidth: Double,
        val selectedLineColor: Color,
        val selectedFillColor: Color,
        val unselectedZIndex: Int,
        val unselectedLineWidth: Double,
        val unselectedLineColor: Color,
        val unselectedFillColor: Color
    ) : LocalGeoJsonTypeToHEREMapObject() {
        override fun applySelectedStyle() {
            listOfPolygons.forEach { it.applySelectedStyle() }
        }

        override fun applyUnselectedStyle() {
            listOfPolygons.forEach { it.applyUnselectedStyle() }
        }

        override fun getListOfGeoCoordinates(): List<GeoCoordinates> {
            // Concatenates each child polygon's points in order. For example, two polygons of 4
            // and 5 points give 9 points.
            var listOfGeoCoordinates: List<GeoCoordinates> = mutableListOf<GeoCoordinates>().apply {
                listOfPolygons.forEach { addAll(it.getListOfGeoCoordinates()) }
            }
            if (listOfGeoCoordinates.size == 1) {
                listOfGeoCoordinates = try {
                    getListOfGeoCoordinatesFromOneGeoCoordinate(listOfGeoCoordinates[0])
                } catch (e: Exception) {
                    emptyList()
                }
            }
            return listOfGeoCoordinates
        }

        override fun contains(mapObject: LocalMapObject): Boolean {
            // Branches on the kind of object. For either handled kind it asks each child Polygon
            // and returns true on the first match, and other kinds give false.
            when (mapObject) {
                is LocalMapObject.LocalPolygon -> {
                    listOfPolygons.forEach { if (it.contains(mapObject)) return true }
                }
                is LocalMapObject.LocalPolyline -> {
                    listOfPolygons.forEach { if (it.contains(mapObject)) return true }
                }
                else -> {}
            }
            return false
        }
    }
    /**
     * Holds wrappers of any variant, including nested collections and MapObjectException entries
     * left from members that failed. Every operation recurses into the members in list order.
     */
    data class GeometryCollection(
        val listOfLocalGeoJsonTypeToHEREMapObjects : List<LocalGeoJsonTypeToHEREMapObject>
    ) : LocalGeoJsonTypeToHEREMapObject() {
        override fun applySelectedStyle() {
            listOfLocalGeoJsonTypeToHEREMapObjects.forEach { it.applySelectedStyle() }
        }

        override fun applyUnselectedStyle() {
            listOfLocalGeoJsonTypeToHEREMapObjects.forEach { it.applyUnselectedStyle() }
        }

        override fun getListOfGeoCoordinates(): List<GeoCoordinates> {
            // Example: a Marker plus a three-vertex Polyline gives 2 + 3 = 5 points, and
            // MapObjectException members add nothing.
            var listOfGeoCoordinates: List<GeoCoordinates> = mutableListOf<GeoCoordinates>().apply {
                listOfLocalGeoJsonTypeToHEREMapObjects.forEach { addAll(it.getListOfGeoCoordinates()) }
            }
            if (listOfGeoCoordinates.size == 1) {
                listOfGeoCoordinates = try {
                    getListOfGeoCoordinatesFromOneGeoCoordinate(listOfGeoCoordinates[0])
                } catch (e: Exception) {
                    emptyList()
                }
            }
            return listOfGeoCoordinates
        }

        override fun contains(mapObject: LocalMapObject): Boolean {
            // True if any member at any depth contains the object. The check stops at the first
            // match.
            listOfLocalGeoJsonTypeToHEREMapObjects.forEach { if (it.contains(mapObject)) return true }
            return false
        }
    }
    /**
     * Carries the reason a geometry could not become a map object as a value, so create can report
     * input problems without throwing. Every operation on it does nothing, returns an empty list
     * or returns false.
     */
    data class MapObjectException(val errorMessage: String) : LocalGeoJsonTypeToHEREMapObject() {
        override fun applySelectedStyle() { }

        override fun applyUnselectedStyle() { }

        override fun getListOfGeoCoordinates(): List<GeoCoordinates> {
            return emptyList()
        }

        override fun contains(mapObject: LocalMapObject): Boolean {
            return false
        }
    }

    /**
     * Both style methods mutate the wrapped HERE objects in place and may be called repeatedly and
     * in any order.
     */
    abstract fun applySelectedStyle()
    abstract fun applyUnselectedStyle()
    /**
     * Offset in degrees, added to or subtracted from both latitude and longitude when one point
     * stands in for a shape.
     */
    private val markerLatLongOffset = 0.003
    /**
     * Builds two points diagonally around one coordinate. Example: latitude 10.0 and longitude
     * 20.0 give (10.003, 20.003) and (9.997, 19.997). The values are not clamped.
     */
    protected fun getListOfGeoCoordinatesFromOneGeoCoordinate(geoCoordinate: GeoCoordinates): List<GeoCoordinates> {
        return mutableListOf<GeoCoordinates>().apply {
            add(GeoCoordinates(geoCoordinate.latitude + markerLatLongOffset, geoCoordinate.longitude + markerLatLongOffset))
            add(GeoCoordinates(geoCoordinate.latitude - markerLatLongOffset, geoCoordinate.longitude - markerLatLongOffset))
        }
    }
    /**
     * Returns the points that describe the wrapper. A shape with exactly one vertex comes back as
     * its two offset points instead.
     */
    abstract fun getListOfGeoCoordinates() : List<GeoCoordinates>
    /**
     * Declared as an operator so callers can write `localMapObject in wrapper`. It compares the
     * wrapped HERE objects by ==, not their coordinates.
     */
    abstract operator fun contains(mapObject: LocalMapObject) : Boolean

    /**
     * Does nothing when the view is null or no longer valid. Composite variants call addToMap on
     * each child, which repeats the validity check, and a MapObjectException adds nothing. The
     * when covers every sealed variant, so a new variant must be handled here.
     */
    fun addToMap(mapView: MapView?) {
        if (mapView == null || !mapView.isValid) return
        when (this) {
            is Marker -> mapView.mapScene.addMapMarker(marker)
            is Polyline -> mapView.mapScene.addMapPolyline(polyline)
            is MultiPolyline -> listOfPolylines.forEach { it.addToMap(mapView) }
            is Polygon -> mapView.mapScene.addMapPolygon(polygon)
            is MultiPolygon -> listOfPolygons.forEach { it.addToMap(mapView) }
            is GeometryCollection -> listOfLocalGeoJsonTypeToHEREMapObjects.forEach { it.addToMap(mapView) }
            is MapObjectException -> { }
        }
    }

    /**
     * Mirrors addToMap and removes the same HERE objects this wrapper holds. It has to be called
     * on the instance that was added, because a newly created wrapper holds different HERE
     * objects.
     */
    fun removeFromMap(mapView: MapView?) {
        if (mapView == null || !mapView.isValid) return
        when (this) {
            is Marker -> mapView.mapScene.removeMapMarker(marker)
            is Polyline -> mapView.mapScene.removeMapPolyline(polyline)
            is MultiPolyline -> listOfPolylines.forEach { it.removeFromMap(mapView) }
            is Polygon -> mapView.mapScene.removeMapPolygon(polygon)
            is MultiPolygon -> listOfPolygons.forEach { it.removeFromMap(mapView) }
            is GeometryCollection -> listOfLocalGeoJsonTypeToHEREMapObjects.forEach { it.removeFromMap(mapView) }
            is MapObjectException -> { }
        }
    }

    companion object {

        /**
         * Public style values. The objects built here take their z-index, widths and colors from
         * the creation options, not from these constants.
         */
        const val unselectedZIndex = 1
        const val unselectedLineWidth = 3.0
        const val selectedZIndex = 1_000_000
        const val selectedLineWidth = 10.0
        const val routeSelectedLineWidth = 17.0
        const val routeUnselectedLineWidth = 12.0
        /**
         * Returns null when the MapMarker constructor throws, and create passes that on as a null
         * result, not a MapObjectException.
         */
        private fun createMarker(
            geoCoordinate: GeoCoordinates,
            markerImage: MapImage
        ) : Marker? {
            val marker = try {
                MapMarker(geoCoordinate, markerImage)
            } catch (e: Exception) {
                return null
            }
            return Marker(marker)
        }

        /**
         * Rounds to the nearest pixel. Example: 36 dp at density 2.0 gives 72 px. At density 1.5
         * it gives 54 px.
         */
        private fun dpToPx(dp: Int, context: Context): Int {
            val density = context.resources.displayMetrics.density
            return Math.round(dp * density)
        }

        /**
         * Produces a MapImage for a marker and hands it to onImageCompletion. With a URL, Glide
         * loads the bitmap asynchronously, so the callback runs later from the custom target, and
         * a load failure reports null. If starting the load throws, or the URL is null, the
         * bundled ic_intro_help drawable is used instead, and null is reported only if that
         * drawable cannot be turned into a bitmap.
         */
        private fun createMarkerImageFromUrl(context: Context, url: String?, onImageCompletion: (MapImage?) -> Unit) {
            url?.let {
                // define desired size (dp -> pixels)
                val bitmapSize = dpToPx(36, context)
                try {
                    Glide.with(context)
                        .asBitmap()
                        .load(url)
                        .into(object: CustomTarget<Bitmap>() {
                            // Both sides are forced to bitmapSize, so a non-square image is
                            // stretched into a square. With filtering off, scaling picks the
                            // nearest pixels instead of blending them.
                            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                // scale the bitmap to desired size before converting to HERE image
                                val scaledBitmap = Bitmap.createScaledBitmap(
                                    resource, bitmapSize, bitmapSize, false
                                )
                                val mapImage = MapImageFactory.fromBitmap(scaledBitmap)
                                onImageCompletion(mapImage)
                            }

                            // A failed load reports null, so createMarkerUsingUrlImage then
                            // reports a null marker. The fallback drawable is used only when Glide
                            // throws synchronously.
                            override fun onLoadFailed(errorDrawable: Drawable?) {
                                onImageCompletion(null)
                            }

                            // Nothing to release here, because the scaled bitmap has already been
                            // handed off as a MapImage.
                            override fun onLoadCleared(placeholder: Drawable?) { }
                        })
                } catch (e: Exception) {
                    // fallback
                    val bmp = context.getDrawable(R.drawable.ic_intro_help)?.toBitmap()
                    // This fallback uses the context that was passed in, while the null-URL path
                    // below uses the application context.
                    onImageCompletion(bmp?.let { MapImageFactory.fromBitmap(bmp) })
                }
            } ?: run {
                // fallback
                val bmp = context.applicationContext.getDrawable(R.drawable.ic_intro_help)?.toBitmap()
                onImageCompletion(bmp?.let { MapImageFactory.fromBitmap(bmp) })
            }
        }
        
        /**
         * Public entry for markers whose icon is fetched from a URL. The result arrives through
         * onMapObjectCreation, not as a return value. It is null when no image could be produced
         * or MapMarker construction throws, and this path never yields a MapObjectException.
         */
        fun createMarkerUsingUrlImage(
            context: Context,
            geoCoordinate: GeoCoordinates,
            markerUrl: String,
            onMapObjectCreation : (LocalGeoJsonTypeToHEREMapObject?) -> Unit
        ) {
            createMarkerImageFromUrl(context, markerUrl) { markerImage ->
                val marker = if (markerImage != null) {
                    try {
                        Marker(MapMarker(geoCoordinate, markerImage))
                    } catch (e: Exception) { null }
                } else null
                onMapObjectCreation(marker)
            }
        }

        /**
         * Builds the HERE geometry first and then the MapPolyline drawn with the unselected width
         * and color. If either constructor throws, the result is null. Draw order is left for the
         * applyUnselectedStyle call in create.
         */
        private fun createPolyline(
            geoCoordinates: List<GeoCoordinates>,
            selectedZIndex: Int,
            selectedLineWidth: Double,
            selectedLineColor: Color,
            unselectedZIndex: Int,
            unselectedLineWidth: Double,
            unselectedLineColor: Color
        ) : Polyline? {
            val geoPolyline = try {
                GeoPolyline(geoCoordinates)
            } catch (e: Exception) {
                return null
            }
            val mapPolyline = try {
                MapPolyline(geoPolyline, unselectedLineWidth, unselectedLineColor)
            } catch (e: Exception) {
                return null
            }
            return Polyline(mapPolyline, selectedZIndex, selectedLineWidth, selectedLineColor, unselectedZIndex, unselectedLineWidth, unselectedLineColor)
        }

        private fun createMultiPolyline(
            geoCoordinates: List<List<GeoCoordinates>>,
            selectedZIndex: Int,
            selectedLineWidth: Double,
            selectedLineColor: Color,
            unselectedZIndex: Int,
            unselectedLineWidth: Double,
            unselectedLineColor: Color
        ) : MultiPolyline? {
            // Each line string is built on its own, and one that fails is dropped. Example: three
            // lines where the second fails give a MultiPolyline of two.
            val listOfPolylines = try {
                mutableListOf<Polyline>().apply {
                    geoCoordinates.forEach { coordinates ->
                        createPolyline(
                            coordinates, selectedZIndex, selectedLineWidth, selectedLineColor, unselectedZIndex, unselectedLineWidth,unselectedLineColor
                        )?.let { add(it) }
                    }
                }
            } catch (e: Exception) {
                return null
            }
            // If every line failed, or the input was empty, null is returned instead of an empty
            // group.
            return if (listOfPolylines.isNotEmpty()) {
                MultiPolyline(listOfPolylines, selectedZIndex, selectedLineWidth, selectedLineColor, unselectedZIndex, unselectedLineWidth, unselectedLineColor)
            } else null
        }

        /**
         * Receives GeoJSON polygon rings, exterior ring first, but only one point list ever
         * reaches the GeoPolygon.
         */
        private fun createPolygon(
            geoCoordinates: List<List<GeoCoordinates>>,
            selectedZIndex: Int,
            selectedLineWidth: Double,
            selectedLineColor: Color,
            selectedFillColor: Color,
            unselectedZIndex: Int,
            unselectedLineWidth: Double,
            unselectedLineColor: Color,
            unselectedFillColor: Color
        ) : Polygon? {
            val innerGeoCoordinatesArray = geoCoordinates.flatten()
            // All rings are flattened into one list. If hasSameLatLng finds the first and last
            // points of that list equal, the whole flattened list becomes the polygon; otherwise
            // only the first ring is used. Example: the single closed ring [A, B, C, A] flattens
            // to itself and is used as is. The rings [A, B, C, A] and [D, E, F, D] flatten to a
            // list that starts at A and ends at D, so with A different from D only the first ring
            // is kept.
            val innerGeoCoordinates = if (innerGeoCoordinatesArray.isNotEmpty() && innerGeoCoordinatesArray.first().hasSameLatLng(innerGeoCoordinatesArray.last())) {
                innerGeoCoordinatesArray
            } else {
                // With no rings at all there is nothing to draw, so null is returned before the
                // HERE API is touched.
                if (geoCoordinates.isEmpty().not()) {
                    geoCoordinates.first()
                } else return null
            }
            // If GeoPolygon or MapPolygon construction throws, the result is null. The MapPolygon
            // starts out with only the unselected fill.
            val geoPolygon = try {
                GeoPolygon(innerGeoCoordinates)
            } catch (e: Exception) {
                return null
            }
            val mapPolygon = try {
                MapPolygon(geoPolygon, unselectedFillColor)
            } catch (e: Exception) {
                return null
            }
            return Polygon(mapPolygon, selectedZIndex, selectedLineWidth, selectedLineColor, selectedFillColor, unselectedZIndex, unselectedLineWidth, unselectedLineColor, unselectedFillColor)
        }

        private fun createMultiPolygon(
            geoCoordinates: List<List<List<GeoCoordinates>>>,
            selectedZIndex: Int,
            selectedLineWidth: Double,
            selectedLineColor: Color,
            selectedFillColor: Color,
            unselectedZIndex: Int,
            unselectedLineWidth: Double,
            unselectedLineColor: Color,
            unselectedFillColor: Color

        ) : MultiPolygon? {
            // Polygons are built one at a time, and any that come back null are skipped. Example:
            // two of three polygons succeeding give a MultiPolygon of two.
            val listOfPolygons = try {
                mutableListOf<Polygon>().apply {
                    geoCoordinates.forEach { coordinates ->
                        createPolygon(
                            coordinates, selectedZIndex, selectedLineWidth, selectedLineColor, selectedFillColor, unselectedZIndex, unselectedLineWidth, unselectedLineColor, unselectedFillColor
                        )?.let { add(it) }
                    }
                }
            } catch (e: Exception) {
                return null
            }
            // If no polygon survives, or the input was empty, null is returned instead of an empty
            // group.
            return if (listOfPolygons.isNotEmpty()) {
                MultiPolygon(listOfPolygons, selectedZIndex, selectedLineWidth, selectedLineColor, selectedFillColor, unselectedZIndex, unselectedLineWidth, unselectedLineColor, unselectedFillColor)
            } else null
        }

        /**
         * Builds each member by calling create recursively, so collections can nest to any depth.
         * Null members are dropped, while MapObjectException members stay in the list. A
         * collection is always returned, possibly empty, and it is not styled here because each
         * member was already styled by its own create call.
         */
        private fun createGeometryCollection(listOfLocalMapObjectCreationOptions: List<LocalMapObjectCreationOptions>) : GeometryCollection {
            val listOfLocalGeoJsonTypeToHEREMapObjects = mutableListOf<LocalGeoJsonTypeToHEREMapObject>().apply {
                listOfLocalMapObjectCreationOptions.forEach {
                    create(it)?.let { localGeoJsonTypeToHEREMapObjectCreated ->
                        add(localGeoJsonTypeToHEREMapObjectCreated)
                    }
                }
            }
            return GeometryCollection(listOfLocalGeoJsonTypeToHEREMapObjects)
        }

        /**
         * Converts one creation option into a wrapper, with three possible outcomes. A successful
         * build returns a styled wrapper. A MapObjectException is returned when the geometry is
         * missing, has the wrong type, has no coordinates or throws while being read. Null is
         * returned when HERE object construction fails. Every branch except the collection calls
         * applyUnselectedStyle, so a new object starts with its unselected look.
         */
        fun create(
            localMapObjectCreationOptions: LocalMapObjectCreationOptions
        ) : LocalGeoJsonTypeToHEREMapObject? {
            return when (localMapObjectCreationOptions) {
                is LocalMapObjectCreationOptions.CreateMarker -> {
                    // Checked first, so a missing image is reported before the geometry is looked
                    // at.
                    if (localMapObjectCreationOptions.markerImage == null) {
                        return MapObjectException("MapImage cannot be null.")
                    }
                    // The type check and the `?: return` inside the try leave create directly with
                    // a MapObjectException. Any exception during conversion becomes one too,
                    // carrying its message or a fixed text.
                    val geoCoordinate: GeoCoordinates = try {
                        val geometry = localMapObjectCreationOptions.geometry
                        if (geometry is Point) {
                            geometry.coordinates.toGeoCoordinate() ?: return MapObjectException("Geometry did not contain any GeoCoordinates.")
                        } else {
                            val error = if (geometry != null) {
                                // The error names the runtime class. For example, passing a
                                // LineString here reports that class's full name.
                                val type = geometry::class.java.name
                                "Geometry is of type $type. Expected type io.github.dellisd.spatialk.geojson.Point."
                            } else "geometry is null"
                            return MapObjectException(error)
                        }
                    } catch (e: Exception) {
                        return MapObjectException(e.message ?: "An unknown error occurred.")
                    }
                    val marker = createMarker(geoCoordinate, localMapObjectCreationOptions.markerImage)
                    // Sets draw order 1000 through Marker.applyUnselectedStyle. A null marker
                    // passes through as null.
                    marker?.applyUnselectedStyle()
                    return marker
                }

                is LocalMapObjectCreationOptions.CreatePolyline -> {
                    val listOfGeoCoordinates = try {
                        val geometry = localMapObjectCreationOptions.geometry
                        if (geometry is LineString) {
                            // A null result from toListOfGeoCoordinates is treated as a geometry
                            // with no coordinates.
                            geometry.coordinates.toListOfGeoCoordinates() ?: return MapObjectException("Geometry did not contain any GeoCoordinates.")
                        } else {
                            val error = if (geometry != null) {
                                val type = geometry::class.java.name
                                "Geometry is of type $type. Expected type io.github.dellisd.spatialk.geojson.LineString."
                            } else "geometry is null"
                            return MapObjectException(error)
                        }
                    } catch (e: Exception) {
                        return MapObjectException(e.message ?: "An unknown error occurred.")
                    }
                    val polyline = createPolyline(
                        listOfGeoCoordinates,
                        localMapObjectCreationOptions.selectedZIndex,
                        localMapObjectCreationOptions.selectedLineWidth,
                        localMapObjectCreationOptions.selectedLineColor,
                        localMapObjectCreationOptions.unselectedZIndex,
                        localMapObjectCreationOptions.unselectedLineWidth,
                        localMapObjectCreationOptions.unselectedLineColor
                    )
                    // Sets the unselected width, color and z-index, so the polyline's draw order
                    // is set for the first time here.
                    polyline?.applyUnselectedStyle()
                    return polyline
                }

                is LocalMapObjectCreationOptions.CreateMultiPolyline -> {
                    val listOfListsOfGeoCoordinates = try {
                        val geometry = localMapObjectCreationOptions.geometry
                        if (geometry is MultiLineString) {
                            // Each inner list becomes one Polyline later on. A null conversion
                            // result counts as no coordinates.
                            geometry.coordinates.toListOfListOfGeoCoordinates() ?: return MapObjectException("Geometry did not contain any GeoCoordinates.")
                        } else {
                            val error = if (geometry != null) {
                                val type = geometry::class.java.name
                                "Geometry is of type $type. Expected type io.github.dellisd.spatialk.geojson.MultiLineString."
                            } else "geometry is null"
                            return MapObjectException(error)
                        }
                    } catch (e: Exception) {
                        return MapObjectException(e.message ?: "An unknown error occurred.")
                    }
                    val multiPolyline = createMultiPolyline(
                        listOfListsOfGeoCoordinates,
                        localMapObjectCreationOptions.selectedZIndex,
                        localMapObjectCreationOptions.selectedLineWidth,
                        localMapObjectCreationOptions.selectedLineColor,
                        localMapObjectCreationOptions.unselectedZIndex,
                        localMapObjectCreationOptions.unselectedLineWidth,
                        localMapObjectCreationOptions.unselectedLineColor
                    )
                    // Styles every child Polyline through MultiPolyline.applyUnselectedStyle.
                    multiPolyline?.applyUnselectedStyle()
                    return multiPolyline
                }

                is LocalMapObjectCreationOptions.CreatePolygon -> {
                    val listOfListsOfGeoCoordinates = try {
                        val geometry = localMapObjectCreationOptions.geometry
                        // Fully qualified because inside this class the simple name Polygon refers
                        // to the nested wrapper.
                        if (geometry is io.github.dellisd.spatialk.geojson.Polygon) {
                            geometry.coordinates.toListOfListOfGeoCoordinates() ?: return MapObjectException("Geometry did not contain any GeoCoordinates.")
                        } else {
                            val error = if (geometry != null) {
                                val type = geometry::class.java.name
                                "Geometry is of type $type. Expected type io.github.dellisd.spatialk.geojson.Polygon."
                            } else "geometry is null"
                            return MapObjectException(error)
                        }
                    } catch (e: Exception) {
                        return MapObjectException(e.message ?: "An unknown error occurred.")
                    }
                    val polygon = createPolygon(
                        listOfListsOfGeoCoordinates,
                        localMapObjectCreationOptions.selectedZIndex,
                        localMapObjectCreationOptions.selectedLineWidth,
                        localMapObjectCreationOptions.selectedLineColor,
                        localMapObjectCreationOptions.selectedFillColor,
                        localMapObjectCreationOptions.unselectedZIndex,
                        localMapObjectCreationOptions.unselectedLineWidth,
                        localMapObjectCreationOptions.unselectedLineColor,
                        localMapObjectCreationOptions.unselectedFillColor
                    )
                    // Sets fill, outline and draw order, and this is the first time the polygon's
                    // outline and draw order are set.
                    polygon?.applyUnselectedStyle()
                    return polygon
                }

                is LocalMapObjectCreationOptions.CreateMultiPolygon -> {
                    val listOfListOfListsOfGeoCoordinates = try {
                        val geometry = localMapObjectCreationOptions.geometry
                        // Fully qualified for the same reason: MultiPolygon here would mean the
                        // nested wrapper.
                        if (geometry is io.github.dellisd.spatialk.geojson.MultiPolygon) {
                            geometry.coordinates.toListOfListOfListOfGeoCoordinates() ?: return MapObjectException("Geometry did not contain any GeoCoordinates.")
                        } else {
                            val error = if (geometry != null) {
                                val type = geometry::class.java.name
                                "Geometry is of type $type. Expected type io.github.dellisd.spatialk.geojson.MultiPolygon."
                            } else "geometry is null"
                            return MapObjectException(error)
                        }
                    } catch (e: Exception) {
                        return MapObjectException(e.message ?: "An unknown error occurred.")
                    }
                    val multiPolygon = createMultiPolygon(
                        listOfListOfListsOfGeoCoordinates,
                        localMapObjectCreationOptions.selectedZIndex,
                        localMapObjectCreationOptions.selectedLineWidth,
                        localMapObjectCreationOptions.selectedLineColor,
                        localMapObjectCreationOptions.selectedFillColor,
                        localMapObjectCreationOptions.unselectedZIndex,
                        localMapObjectCreationOptions.unselectedLineWidth,
                        localMapObjectCreationOptions.unselectedLineColor,
                        localMapObjectCreationOptions.unselectedFillColor
                    )
                    multiPolygon?.applyUnselectedStyle()
                    // Last expression of the branch, so it becomes the value of the when, just as
                    // the explicit returns above do.
                    multiPolygon
                }

                is LocalMapObjectCreationOptions.CreateGeometryCollection -> {
                    // Never null: even when every member fails, an empty GeometryCollection is
                    // returned.
                    createGeometryCollection(localMapObjectCreationOptions.listOfLocalMapObjectCreationOptions)
                }
            }
        }
    }
}
