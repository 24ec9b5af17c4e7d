package edu.ua.caps.algoTraffic

import android.content.Context
import android.content.res.Configuration
import android.location.Location

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size

import com.here.sdk.animation.EasingFunction
import com.here.sdk.core.Anchor2D
import com.here.sdk.core.GeoBox
import com.here.sdk.core.GeoCoordinates
import com.here.sdk.core.GeoCoordinatesUpdate
import com.here.sdk.core.GeoOrientationUpdate
import com.here.sdk.core.Point2D
import com.here.sdk.core.Rectangle2D
import com.here.sdk.core.Size2D
import com.here.sdk.gestures.TapListener
import com.here.sdk.mapview.LocationIndicator
import com.here.sdk.mapview.MapCameraAnimationFactory
import com.here.sdk.mapview.MapCameraUpdateFactory
import com.here.sdk.mapview.MapMarker
import com.here.sdk.mapview.MapMeasure
import com.here.sdk.mapview.MapPolygon
import com.here.sdk.mapview.MapPolyline
import com.here.sdk.mapview.MapScene
import com.here.sdk.mapview.MapScheme
import com.here.sdk.mapview.MapView
import com.here.sdk.mapview.PickMapItemsResult
import com.here.time.Duration

import edu.ua.caps.algoTraffic.screens.algocontent.map.models.SelectableMapType
import edu.ua.caps.algoTraffic.utilities.dpToPx

/**
 * Wraps one MapView and owns a single LocationIndicator; every call goes straight to that view's
 * camera, scene or gestures.
 */
class MapViewWrapper(val mapView: MapView) {

    companion object {
        /**
         * Sealed class for camera animation styles.
         */
        sealed class AnimateStyle {
            /**
             * Jumps the camera with no animation.
             */
            object None : AnimateStyle()

            /**
             * flyTo with a bow factor of 0.0 (no bow), over the given duration.
             */
            class Linear(val duration: Duration = Duration.ofSeconds(1)) : AnimateStyle()

            /**
             * flyTo with a caller-chosen bow factor, so the camera arcs out and back in over the
             * duration.
             */
            class Bow(val bowFactor: Double = 1.0,val duration: Duration= Duration.ofSeconds(1)) : AnimateStyle()

        }
    }

    // Default features on map
    private val defaultMapOfMapFeatures = mapOf("road exit labels" to "")
    /**
     * Must name the same features as the keys of defaultMapOfMapFeatures: enabling takes
     * feature-to-mode pairs, disabling takes only names.
     */
    private val defaultListOfMapFeatures = listOf("road exit labels")

    /**
     * Keys must match listOfTrafficFeatures so that hideTraffic turns off exactly what showTraffic
     * turned on.
     */
    private val mapOfTrafficFeatures = mapOf("traffic flow" to "with free flow","traffic incidents" to "")
    private val listOfTrafficFeatures = listOf("traffic flow","traffic incidents")

    // Location Indicator
    private val locationIndicator = LocationIndicator().apply {
        // The pedestrian style is set once here and kept for the life of this wrapper.
        this.setLocationIndicatorStyle(LocationIndicator.IndicatorStyle.PEDESTRIAN)
    }

    /**
     * Checks if the HERE map view is currently a valid state or not
     */
    fun isMapViewValid() = try { mapView.isValid } catch (exception: Exception) { false }

    /**
     * Returns the size of a map marker in the HERE SDK map view.
     *
     * @param context The context used to retrieve the density of the display, which allows for conversion
     *                between density-independent pixels (dp) and raw pixels (px).
     *
     * @return An integer representing the size of a map marker in pixels.
     *         The size is determined by converting 21dp to its equivalent in pixels based on the
     *         device's screen density.
     */
    fun hereMapMarkerSize(context: Context) = 21.dpToPx(context)

    /**
     * This method moves the camera to the specified geographic coordinates (geoCoordinate)
     * and sets the camera's view to the specified bearing (bearingInDegrees), zoom level (zoomLevel),
     * and tilt angle (tiltInDegrees). Depending on animateBy, the camera either jumps directly
     * or plays an animation to transition the camera position.
     *
     * @param geoCoordinate The target geographic coordinates to which the camera should move.
     * @param zoomLevel The desired zoom level for the map (default is not specified).
     * @param bearingInDegrees The camera's bearing (direction) in degrees (default is 0.0).
     * @param tiltInDegrees The camera's tilt angle in degrees (default is 0.0).
     * @param animateBy The animation style for the transition.
     *
     * @see [AnimateStyle]
     */
    fun changeMapCenter(
        geoCoordinate: GeoCoordinates,
        zoomLevel: Double,
        bearingInDegrees: Double = 0.0,
        tiltInDegrees: Double = 0.0,
        animateBy: AnimateStyle = AnimateStyle.None,
    ) {
        // flyTo needs the update type, while lookAt below takes the raw coordinates.
        val mapCoordinates = GeoCoordinatesUpdate(geoCoordinate)
        val orientationUpdate = GeoOrientationUpdate(bearingInDegrees, tiltInDegrees)
        // zoomLevel is read as a zoom level, not as a distance or scale.
        val zoomMeasure = MapMeasure(MapMeasure.Kind.ZOOM_LEVEL, zoomLevel)
        when(animateBy){
            is AnimateStyle.None -> {
                mapView.camera.lookAt(
                    geoCoordinate,
                    orientationUpdate,
                    zoomMeasure)
            }
            is AnimateStyle.Linear -> {
                // Generating a map scene animation to smoothly move the camera over the given duration to the new location, zoom level, tilt and bearing.
                val animation = MapCameraAnimationFactory.flyTo(
                    mapCoordinates,
                    orientationUpdate,
                    zoomMeasure,
                    0.0, // Bow factor 0.0: no bow.
                    animateBy.duration
                )
                // Starting the animation.
                mapView.camera.startAnimation(animation)
            }
            is AnimateStyle.Bow -> {
                // The only difference from Linear is that bowFactor is passed on instead of 0.0.
                val animation = MapCameraAnimationFactory.flyTo(
                    mapCoordinates,
                    orientationUpdate,
                    zoomMeasure,
                    animateBy.bowFactor,
                    animateBy.duration)
                // Starting the animation.
                mapView.camera.startAnimation(animation)
            }
        }
    }

    /**
     * Zooms the map to fit a list of geographical coordinates within a specified rectangular view area,
     * considering orientation and tilt. The map camera is adjusted to display the given area while optionally
     * animating the transition with a specified animation duration.
     *
     * @param viewRectangleStartingOffset The top-left offset of the desired view rectangle as an [Offset].
     * @param viewRectangleSize The size of the desired view rectangle as a [Size].
     * @param listOfGeoCoordinates The list of geographical coordinates to include in the view area.
     * @param bearingInDegrees The desired orientation (bearing) of the map camera in degrees. Default is 0.0.
     * @param tiltInDegrees The desired tilt angle of the map camera in degrees. Default is 0.0.
     * @param animateBy The animation style for the transition, represented by an [AnimateStyle] object.
     *
     * @see AnimateStyle
     * @see GeoCoordinates
     */
    fun zoomToListOfGeoCoordinates(
        viewRectangleStartingOffset: Offset = Offset(0f,0f),
        viewRectangleSize: Size = Size(mapView.width.toFloat(), mapView.height.toFloat()),
        listOfGeoCoordinates: List<GeoCoordinates>,
        bearingInDegrees: Double = 0.0,
        tiltInDegrees: Double = 0.0,
        animateBy: AnimateStyle = AnimateStyle.None
    ){
        // Configuring a viewport to center on the calculated geographic box.
        val viewRectangle = Rectangle2D(
            Point2D(viewRectangleStartingOffset.x.toDouble(),viewRectangleStartingOffset.y.toDouble()),
            Size2D(viewRectangleSize.width.toDouble(), viewRectangleSize.height.toDouble())
        )

        // Creating a geographic box encompassing the provided coordinates for zooming.
        val geoBox = GeoBox.containing(listOfGeoCoordinates)
        // The default bearing and tilt are 0.0, so this resets any rotation or tilt the camera
        // had.
        val orientationUpdate = GeoOrientationUpdate(bearingInDegrees, tiltInDegrees)

        // A null box leaves the camera where it is, and no animation starts.
        geoBox?.let{ box->
            when(animateBy) {
                is AnimateStyle.None -> {
                    // The box is fitted inside viewRectangle, in view pixels. The default size is
                    // read from mapView when the call is made, so before layout it is 0 by 0.
                    mapView.camera.lookAt(box, orientationUpdate, viewRectangle)
                }
                is AnimateStyle.Linear -> {
                    // Generating a map scene animation to smoothly move the camera over the given duration to the new location, zoom level, tilt and bearing.
                    val animation = MapCameraAnimationFactory.createAnimation(
                        MapCameraUpdateFactory.lookAt(box, orientationUpdate, viewRectangle),
                        animateBy.duration,
                        EasingFunction.IN_OUT_QUINT
                    )

                    // Starting the animation.
                    mapView.camera.startAnimation(animation)
                }
                is AnimateStyle.Bow -> {}
            }
        }
    }

    /**
     * Changes the selected map scheme/type of the provided HERE MapScene based on whether the UI is in light or dark mode.
     *
     * @param newMapType The new selectable map type with light and dark mode variants.
     */
    fun changeSelectedMapType(context: Context, newMapType: SelectableMapType){
        // Any exception from loadScene is swallowed, so a failed scheme change leaves the current
        // scene in place without notice.
        try {
            // Passing null as the callback means the load result is never seen here.
            mapView.mapScene.loadScene(
                when ((context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                    // Only UI_MODE_NIGHT_YES picks dark; both "no" and "undefined" fall back to
                    // light.
                    true -> newMapType.darkMapType
                    false -> newMapType.lightMapType
                },
                null
            )
        }catch (e: Exception){
            // The exception is dropped without logging.
            return
        }
    }

    /**
     * Shows traffic features on the map by enabling the traffic flow and traffic incidents map features.
     *
     */
    fun showTraffic() {
        // Turns on the features in mapOfTrafficFeatures, each with its mapped mode.
        mapView.mapScene.enableFeatures(mapOfTrafficFeatures)
    }

    /**
     * Hides traffic features on the map by disabling the traffic flow and traffic incidents map features.
     *
     */
    fun hideTraffic(){
        // Turns off only the features named in listOfTrafficFeatures.
        mapView.mapScene.disableFeatures(listOfTrafficFeatures)
    }

    /**
     * Adds default map features by enabling the map features defined in the 'defaultMapOfMapFeatures'.
     */
    fun addDefaultMapFeatures(){
        mapView.mapScene.enableFeatures(defaultMapOfMapFeatures)
    }

    /**
     * Removes default map features by disabling the map features defined in the 'defaultListOfMapFeatures'.
     */
    fun removeDefaultMapFeatures(){
        mapView.mapScene.disableFeatures(defaultListOfMapFeatures)
    }

    /**
     * Adds a tap gesture listener to the map view and provides access to the tapped map items.
     *
     * @param action A lambda function to handle the tapped map items result.
     * @param radius The radius (in pixels) around the tap point to search for map items.
     */
    fun addTapGestureListener(action:(PickMapItemsResult)->Unit, radius:Double) {
        // Assigning replaces any earlier tap listener, so only one can be active at a time.
        mapView.gestures.tapListener = TapListener { touchPoint ->
            // Pick map items tapped at the touchPoint.
            mapView.pickMapItems(touchPoint, radius) { pickMapItemResult ->
                pickMapItemResult?.let{
                    // action runs only for a non-null pick result; a null result ignores the tap.
                    action(pickMapItemResult)
                }

            }
        }
    }

    /**
     * Removes the previously set tap gesture listener from the map view, effectively disabling it.
     */
    fun removeTapGestureListener() {
        // Clears the listener no matter who set it.
        mapView.gestures.tapListener = null
    }

    /**
     * Retrieves the most relevant map object from the provided PickMapItemsResult.
     * The most relevant object is determined based on the highest drawing order.
     *
     * @param pickMapItemsResult The result containing picked map items.
     * @return A LocalMapObject representing the most relevant map object, or null if no items are found.
     */
    fun getClickedMapObject(pickMapItemsResult: PickMapItemsResult): LocalMapObject? {
        // The highest draw order is found separately for each item type.
        val markers = pickMapItemsResult.markers
        val polylines = pickMapItemsResult.polylines
        val polygons = pickMapItemsResult.polygons

        var highestOrderMarker: MapMarker? = null
        for (marker in markers) {
            // The comparison is strict, so on a tie the first item in the list is kept.
            if (highestOrderMarker == null || marker.drawOrder > highestOrderMarker.drawOrder) {
                highestOrderMarker = marker
            }
        }

        var highestOrderPolyline: MapPolyline? = null
        for (polyline in polylines) {
            if (highestOrderPolyline == null || polyline.drawOrder > highestOrderPolyline.drawOrder) {
                highestOrderPolyline = polyline
            }
        }

        var highestOrderPolygon: MapPolygon? = null
        for (polygon in polygons) {
            if (highestOrderPolygon == null || polygon.drawOrder > highestOrderPolygon.drawOrder) {
                highestOrderPolygon = polygon
            }
        }

        // The type decides first and draw order only within a type. A marker with drawOrder 1
        // beats a polygon with drawOrder 10.
        return when {
            highestOrderMarker != null -> LocalMapObject.LocalMarker(highestOrderMarker)
            highestOrderPolyline != null -> LocalMapObject.LocalPolyline(highestOrderPolyline)
            highestOrderPolygon != null -> LocalMapObject.LocalPolygon(highestOrderPolygon)
            else -> null
        }
    }

    /**
     * Moves the watermark on the map view to a predefined location.
     * The watermark is typically used for displaying additional information or branding on the map.
     *
     * The watermark is positioned at the bottom-left corner of the map view.
     */
    fun moveWaterMark(){
        // The anchor is normalized: x 0.0 is the left edge and y 1.0 is the bottom. Point2D() adds
        // no offset, so the watermark sits at the bottom-left corner.
        mapView.setWatermarkLocation(Anchor2D(0.0, 1.0), Point2D())
    }

    /**
     * Reloads the previous map scene by adding map features, enabling or disabling traffic display,
     * and loading the specified map scheme.
     *
     * @param mapScheme The map scheme to be loaded.
     * @param isTrafficDisplayed Indicates whether traffic features should be displayed.
     * @param onLoadCallback A callback to be invoked after the scene is loaded (optional).
     */
    fun reloadPreviousMapScene(mapScheme: MapScheme, isTrafficDisplayed:Boolean, onLoadCallback: MapScene.LoadSceneCallback? = null){
        // The watermark, default features and traffic are set before the scene loads.
        // onLoadCallback only reports the scene load.
        moveWaterMark()
        addDefaultMapFeatures()
        if(isTrafficDisplayed) {
            showTraffic()
        }else{
            hideTraffic()
        }
        // The scene is always loaded last, after the features above are set.
        loadMapScene(mapScheme,onLoadCallback)
    }

    /**
     * Loads a map scene with the specified map scheme and optionally executes a callback.
     *
     * @param mapScheme The map scheme to be loaded.
     * @param onLoadCallback A callback to be invoked after the scene is loads (optional).
     */
    fun loadMapScene(mapScheme: MapScheme, onLoadCallback: MapScene.LoadSceneCallback? = null){
        // A null callback means the load result is not observed.
        mapView.mapScene.loadScene(mapScheme, onLoadCallback)
    }

    /**
     * Shows the position indicator on the map view.
     *
     * This function adds a lifecycle listener to the map view to manage the visibility and behavior of the position indicator.
     */
    fun showPositionIndicator(){
        // The indicator is added as a lifecycle listener of mapView.
        mapView.addLifecycleListener(locationIndicator)
    }

    /**
     * Updates the position indicator's location based on the provided Android Location.
     *
     * @param location The new location or null to disable the indicator.
     */
    fun updatePositionIndicator(location: Location?) {
        // Converts the Android fix to a HERE location. Altitude is passed as is, and Android
        // reports 0.0 when a fix has none.
        val hereCoreLocation = location?.let {solLocation->
            GeoCoordinates(
                solLocation.latitude,
                solLocation.longitude,
                solLocation.altitude,
            ).let{ hereCoordinates->
                com.here.sdk.core.Location(hereCoordinates).apply {
                    // Bearing, speed and accuracy are copied only when the fix has them; otherwise
                    // they stay unset.
                    if(solLocation.hasBearing()){
                        bearingInDegrees = solLocation.bearing.toDouble()
                    }
                    if(solLocation.hasSpeed()){
                        speedInMetersPerSecond = solLocation.speed.toDouble()
                    }
                    if(solLocation.hasAccuracy()){
                        horizontalAccuracyInMeters = solLocation.accuracy.toDouble()
                    }
                }
            }
        }

        hereCoreLocation?.let{
            // enable is called only while the indicator is inactive, so repeated updates do not
            // re-enable it.
            if(!locationIndicator.isActive)locationIndicator.enable(mapView)
            locationIndicator.updateLocation(hereCoreLocation)
        }?:run {
            // A null location turns the indicator off. The next non-null location turns it back
            // on.
            locationIndicator.disable()
        }
    }

}
