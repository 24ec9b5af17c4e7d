/*
 * Turns cached trip-planner routes and traffic events into view bundles, each pairing an item with
 * a HERE map object for drawing. createTrafficViewData runs first, and its output is passed to
 * createRouteViewData. That method attaches to each route the traffic bundles and the first camera
 * entry whose linkedRoute equals it. Routes become polylines or multi-polylines with selected and
 * unselected styling, and events become markers using an image matched from the supplied
 * drawables. Events that fail a validity check or throw during conversion are dropped, but an item
 * whose geometry can't be drawn keeps a null map object.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models

import com.here.sdk.core.Color
import com.here.sdk.mapview.MapImage

import edu.ua.caps.algoTraffic.models.local.DecodableFeature
import edu.ua.caps.algoTraffic.models.local.HereImageAndImageResourceBundle
import edu.ua.caps.algoTraffic.models.local.LocalGeoJsonTypeToHEREMapObject
import edu.ua.caps.algoTraffic.models.local.LocalMapObjectCreationOptions
import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.cacheables.CacheableTripPlannerCameras
import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.cacheables.CacheableTripPlannerRoute
import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.cacheables.CacheableTripPlannerTrafficEvent
import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.cacheables.CacheableTripPlannerTrafficEvents
import edu.ua.caps.algoTraffic.ui.theme.algoGreen
import edu.ua.caps.algoTraffic.ui.theme.routeUnselected
import edu.ua.caps.algoTraffic.utilities.matchCorrectImageForMapLayerObject
import edu.ua.caps.algoTraffic.utilities.toListOfListOfGeoCoordinates

import io.github.dellisd.spatialk.geojson.LineString
import io.github.dellisd.spatialk.geojson.MultiLineString
import io.github.dellisd.spatialk.geojson.Point

class RouteViewDataCreator {

    /**
     * Flattens the nested groups into one list, keeping input order. Null groups, invalid groups
     * and invalid events are skipped, so two valid groups holding three and two valid events give
     * five bundles.
     */
    fun createTrafficViewData(
        cacheableTripPlannerTrafficEvents: List<CacheableTripPlannerTrafficEvents?>,
        possibleImageDrawables: List<HereImageAndImageResourceBundle>
    ): List<RouteScreenViewBundle<CacheableTripPlannerTrafficEvent>> {

        val viewBundleList = mutableListOf<RouteScreenViewBundle<CacheableTripPlannerTrafficEvent>>()

        cacheableTripPlannerTrafficEvents.forEach { aroundEvent ->
            if (aroundEvent == null) return@forEach   //for each loops require "return@forEach" specifically
            if (!aroundEvent.isValid()) return@forEach

            aroundEvent.listOfCacheableTripPlannerTrafficEvent.forEach { individualEvent ->

                if (!individualEvent.isValid()) return@forEach
                // Any exception inside this block drops only the current event, and the loop moves
                // on to the next one.
                try {
                    // If decodedFeature is null, the resulting exception lands in the catch below.
                    val decodeableFeature = individualEvent.decodedFeature!!

                    // A missing event or type gives a null image, which is still handed to the
                    // matcher.
                    val markerImage = individualEvent.atTrafficEvent?.type?.markerImage()

                    // A non-Point feature yields a null map object, yet the bundle is still added.
                    val localGeoJsonTypeToHEREMapObject = createRouteTrafficEventMapObject(
                        decodeableFeature,
                        markerImage.matchCorrectImageForMapLayerObject(possibleImageDrawables)
                    )

                    viewBundleList.add(
                        RouteScreenViewBundle(individualEvent, localGeoJsonTypeToHEREMapObject)
                    )
                } catch (_: Exception) {
                }
            }
        }

        return viewBundleList
    }

    /**
     * Builds one bundle per route in input order. Traffic bundles and cameras are tied to a route
     * by comparing their linkedRoute with it using ==, so they match only when built from equal
     * route objects.
     */
    fun createRouteViewData(
        cacheableTripPlannerRoute: List<CacheableTripPlannerRoute>,
        trafficViewBundle: List<RouteScreenViewBundle<CacheableTripPlannerTrafficEvent>>,
        cameras: List<CacheableTripPlannerCameras?>
    ): List<RouteScreenViewBundle<RouteScreenRouteViewBundle>> {

        val viewBundleList =
            mutableListOf<RouteScreenViewBundle<RouteScreenRouteViewBundle>>()

        cacheableTripPlannerRoute.forEach { individualEvent ->

            val tempFilteredTrafficViewData = trafficViewBundle.filter { item ->
                item.routeScreenObject?.linkedRoute == individualEvent
            }

            // first throws when no camera entry links to this route, and the catch turns that into
            // null. Null entries never match, and when several entries match only the first is
            // kept.
            val tempFilteredCamera = try {
                cameras.first { item ->
                    item?.linkedRoute == individualEvent
                }
            } catch (_: Exception) {
                null
            }

            val routeScreenRouteViewBundle = RouteScreenRouteViewBundle(
                route = individualEvent,
                trafficEventBundle = tempFilteredTrafficViewData,
                cameras = tempFilteredCamera
            )

            // A route whose geometry isn't a line type still gets a bundle, with a null map
            // object.
            val localGeoJsonTypeToHEREMapObject =
                createRouteMapObject( //For Route
                    individualEvent.decodedFeature
                )

            viewBundleList.add(
                RouteScreenViewBundle(routeScreenRouteViewBundle, localGeoJsonTypeToHEREMapObject)
            )
        }

        return viewBundleList
    }

    private fun createRouteMapObject(decodeableFeature: DecodableFeature): LocalGeoJsonTypeToHEREMapObject? {
        // LineString maps to one polyline, MultiLineString to a multi-polyline, and any other
        // geometry or a missing feature to null.
        return when (val geometry = decodeableFeature.feature?.geometry) {
            is LineString -> {

                // Theme colours are copied component by component into HERE SDK colours: the
                // accent for the selected state, the base for the unselected state.
                val routeAccentColor = Color.valueOf(
                    algoGreen.red,
                    algoGreen.green,
                    algoGreen.blue,
                    algoGreen.alpha
                )

                val routeBaseColor = Color.valueOf(
                    routeUnselected.red,
                    routeUnselected.green,
                    routeUnselected.blue,
                    routeUnselected.alpha
                )

                // Selected routes are drawn wider, 17 against 12, and at z-index 1000000, so they
                // sit above unselected routes at z-index 1.
                LocalGeoJsonTypeToHEREMapObject.create(
                    LocalMapObjectCreationOptions.CreatePolyline(
                        geometry = geometry,
                        selectedZIndex = 1000000,
                        selectedLineWidth = 17.0,
                        selectedLineColor = routeAccentColor,
                        unselectedZIndex = 1,
                        unselectedLineWidth = 12.0,
                        unselectedLineColor = routeBaseColor
                    )
                )
            }
            is MultiLineString -> {

                // The converted coordinates serve only as a check: if conversion yields null no
                // map object is built, otherwise the original geometry is passed on.
                val realMultiLineStringCoordinates = geometry.coordinates.toListOfListOfGeoCoordinates()

                if (realMultiLineStringCoordinates == null) {
                    null
                } else {

                    val routeAccentColor = Color.valueOf(
                        algoGreen.red,
                        algoGreen.green,
                        algoGreen.blue,
                        algoGreen.alpha
                    )

                    val routeBaseColor = Color.valueOf(
                        routeUnselected.red,
                        routeUnselected.green,
                        routeUnselected.blue,
                        routeUnselected.alpha
                    )

                    // Same widths, colours and z-indices as the LineString branch.
                    LocalGeoJsonTypeToHEREMapObject.create(
                        LocalMapObjectCreationOptions.CreateMultiPolyline(
                            geometry = geometry,
                            selectedZIndex = 1000000,
                            selectedLineWidth = 17.0,
                            selectedLineColor = routeAccentColor,
                            unselectedZIndex = 1,
                            unselectedLineWidth = 12.0,
                            unselectedLineColor = routeBaseColor
                        )
                    )
                }
            }
            else -> {
                null
            }
        }
    }

    private fun createRouteTrafficEventMapObject(
        decodeableFeature: DecodableFeature,
        markerImage: MapImage?
    ): LocalGeoJsonTypeToHEREMapObject? {

        // Only Point geometries become markers, and the image passed in may be null.
        return when (val geometry = decodeableFeature.feature?.geometry) {
            is Point -> {
                LocalGeoJsonTypeToHEREMapObject.create(
                    LocalMapObjectCreationOptions.CreateMarker(
                        geometry,
                        markerImage
                    )
                )
            }
            else -> {
                null
            }
        }
    }
}
