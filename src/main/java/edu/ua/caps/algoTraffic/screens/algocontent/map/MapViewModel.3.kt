package edu.ua.caps.algoTraffic.screens.algocontent.map

import android.app.Application
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import com.here.sdk.core.Color
import com.here.sdk.core.GeoCoordinates
import edu.ua.caps.algoTraffic.R
import edu.ua.caps.algoTraffic.coroutineproviders.DispatcherProvider
import edu.ua.caps.algoTraffic.models.facility.enums.ATFacilityType
import edu.ua.caps.algoTraffic.models.local.DecodableFeature
import edu.ua.caps.algoTraffic.models.local.DecodableFeatureCollection
import edu.ua.caps.algoTraffic.models.local.HereImageAndImageResourceBundle
import edu.ua.caps.algoTraffic.models.local.LocalGeoJsonTypeToHEREMapObject
import edu.ua.caps.algoTraffic.models.local.LocalMapObjectCreationOptions
import edu.ua.caps.algoTraffic.models.local.MapLayer
import edu.ua.caps.algoTraffic.models.traffic.ATTravelerInformationSystem
import edu.ua.caps.algoTraffic.models.weather.CWCollatedAlert
import edu.ua.caps.algoTraffic.screens.algocontent.map.models.MapLegendViewContent
import edu.ua.caps.algoTraffic.screens.algocontent.map.models.MapLegendViewItem
import edu.ua.caps.algoTraffic.screens.algocontent.map.models.MapScreenViewData
import edu.ua.caps.algoTraffic.screens.algocontent.map.models.SearchableMapScreenViewData
import edu.ua.caps.algoTraffic.screens.algocontent.map.models.containsNwsItem
import edu.ua.caps.algoTraffic.utilities.toGeoCoordinate
import io.github.dellisd.spatialk.geojson.Geometry
import io.github.dellisd.spatialk.geojson.GeometryCollection
import io.github.dellisd.spatialk.geojson.LineString
import io.github.dellisd.spatialk.geojson.MultiLineString
import io.github.dellisd.spatialk.geojson.MultiPolygon
import io.github.dellisd.spatialk.geojson.Point
import io.github.dellisd.spatialk.geojson.Polygon
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Turns decoded features into HERE map objects for each map layer, keeps them in
 * cachedMapScreenData for drawing and search, and adds matching entries to the map legend.
 */
class MapViewModel(
    private val app: Application,
    internal val dispatcher: DispatcherProvider
) : ViewModel() {

    private val nwsAlertTextState: MutableState<AlertTextState> =
        mutableStateOf(AlertTextState.NoContent)

    private lateinit var legendViewState: MutableState<MapLegendViewContent>

    internal val cachedMapScreenData = ConcurrentHashMap<MapLayer, List<MapScreenViewData>>()


    internal fun removeNWSAlertTextFromScreen() {
        nwsAlertTextState.value = AlertTextState.NoContent
    }

    /**
     * Traveler information systems load marker images from URLs, so their markers reach the cache
     * one at a time from callbacks. Every other layer is built in full first and then swapped in
     * on the main thread in one step.
     */
    internal suspend fun setAndSyncSearchDataAndDecodedDataAndMapObjects(
        mapLayer: MapLayer, decodedFeatureCollection: DecodableFeatureCollection
    ) {

        if (mapLayer == MapLayer.StateTravelerInformationSystems) {
            // The old layer data is cleared before any callback runs, because each callback
            // appends to the cached list rather than replacing it.
            removeAndSyncSearchDataAndDecodedData(mapLayer)
            decodedFeatureCollection.decodedFeatures.forEach { decodableFeature ->
                var geoCoordinates: GeoCoordinates? = null
                // Only ATTravelerInformationSystem properties with a "png" entry give an icon. Any
                // other type or failure gives null, and that feature gets no marker.
                val urlIcon: String? = try {
                    when (val decodedProperties = decodableFeature.decodedProperties) {
                        is ATTravelerInformationSystem -> {
                            decodedProperties.markerIcons?.get("png")
                        }
                        else -> null
                    }
                } catch (e: Exception) {
                    null
                }

                try {
                    // A null feature or a non-Point geometry makes this cast throw. geoCoordinates
                    // then stays null and the feature is skipped.
                    val geomPoint = decodableFeature.feature?.geometry as Point
                    geoCoordinates = geomPoint.coordinates.toGeoCoordinate()
                } catch (e: Exception) {
                    // Could be expected
                }

                if (geoCoordinates != null && urlIcon != null) {
                    LocalGeoJsonTypeToHEREMapObject.createMarkerUsingUrlImage(
                        app.applicationContext,
                        geoCoordinates,
                        urlIcon
                    ) { markerObject ->
                        // Cache the marker once its image is loaded and show it on the map
                        val searchableMapScreenViewData =
                            SearchableMapScreenViewData.create(mapLayer, decodableFeature)

                        val mapScreenInfo = MapScreenViewData(
                            mapLayer, decodableFeature, markerObject, searchableMapScreenViewData
                        )

                        // A copy is built and stored back, so the list already in the map is never
                        // changed in place.
                        val cachedObjects =
                            cachedMapScreenData[mapLayer]?.toMutableList() ?: mutableListOf()
                        cachedObjects.add(mapScreenInfo)
                        cachedMapScreenData[mapLayer] = cachedObjects

                        // A marker whose image arrives while the map view is not valid is only
                        // cached, not drawn.
                        if (mapViewWrapper.value?.isMapViewValid() == true) {
                            markerObject.addToMap(mapViewWrapper.value?.mapView)
                        }
                    }
                }
            }

            // The legend for this layer lists fixed facility types rather than per-feature
            // entries, so it needs no items. It can be added before any marker image has loaded.
            withContext(dispatcher.main) {
                try {
                    addLegendItem(mapLayer, emptyList())
                } catch (e: Exception) {
                    // May fail expected
                }
            }
        } else {
            val cachedObjects = mutableListOf<MapScreenViewData>()
            // Computed once per layer so features do not each look up images again.
            val listOfAllPossibleImagesForMapLayer = generateListOfPossibleImages(mapLayer)

            decodedFeatureCollection.decodedFeatures.forEach { decodableFeature ->
                val mapObject = creatingMapObject(
                    mapLayer,
                    listOfAllPossibleImagesForMapLayer,
                    decodableFeature,
                    decodableFeature.geometry
                )

                mapObject?.let {
                    val searchableMapScreenViewData =
                        SearchableMapScreenViewData.create(mapLayer, decodableFeature)

                    val mapScreenInfo = MapScreenViewData(
                        mapLayer, decodableFeature, mapObject, searchableMapScreenViewData
                    )

                    cachedObjects.add(mapScreenInfo)
                }
            }

            // Clearing the old data, storing the new list, updating the legend and drawing all
            // happen together on the main thread. This keeps the map and the cache in step.
            withContext(Dispatchers.Main) {
                removeAndSyncSearchDataAndDecodedData(mapLayer)
                cachedMapScreenData[mapLayer] = cachedObjects
                addLegendItem(mapLayer, cachedObjects)

                if (mapViewWrapper.value?.isMapViewValid() == true) {
                    cachedObjects.forEach { cachedMapData ->
                        cachedMapData.localGeoJsonTypeToHEREMapObject?.addToMap(
                            mapViewWrapper.value?.mapView
                        )
                    }
                }

                // Runs the current search text again so the results include this layer's new data.
                val currentSearchKey = searchMapSearchBarTextState.textState.value
                performSearchSort(currentSearchKey)
            }
        }
    }

    private fun creatingMapObject(
        mapLayer: MapLayer,
        listOfAllPossibleImagesForMapLayer: List<HereImageAndImageResourceBundle>,
        decodedFeature: DecodableFeature,
        geometry: Geometry?,
    ): LocalGeoJsonTypeToHEREMapObject? {
        geometry ?: return null

        return when {
            // These layers never get per-feature map objects here.
            MapLayer.ALL == mapLayer || mapLayer == MapLayer.TrafficSpeeds -> {
                return null
            }

            else -> {
                // Mapping Geometry to MapObject
                createMapObjectCreationOptions(
                    mapLayer,
                    listOfAllPossibleImagesForMapLayer,
                    decodedFeature,
                    geometry
                )?.let { creationOptions ->
                    return LocalGeoJsonTypeToHEREMapObject.create(creationOptions)
                }
            }
        }
    }

    private fun createMapObjectCreationOptions(
        mapLayer: MapLayer,
        listOfAllPossibleImagesForMapLayer: List<HereImageAndImageResourceBundle>,
        decodedFeature: DecodableFeature,
        geometry: Geometry?,
    ): LocalMapObjectCreationOptions? {
        geometry ?: return null

        when (geometry) {
            is Point -> {
                return LocalMapObjectCreationOptions.CreateMarker(
                    geometry, matchCorrectImageForMapLayerObject(
                        listOfAllPossibleImagesForMapLayer, mapLayer, decodedFeature
                    )
                )
            }

            is LineString, is MultiLineString -> {
                // The default z-index is 1. An alert's own zIndex replaces it only if it converts
                // to Int; if conversion throws, 1 is kept.
                var zIndex = 1
                (decodedFeature.decodedProperties as? CWCollatedAlert)?.let { it ->
                    try {
                        zIndex = it.zIndex.toInt()
                    } catch (e: Exception) {
                        // Expected exception
                    }
                }

                // Lines are drawn only when NWS colors exist; otherwise no object is made. The
                // stroke color is used for both the line and its outline.
                return getNwsColors(decodedFeature)?.let { alertColors ->
                    alertColors.getStrokeColorArgb().let { strokeColor ->
                        when (geometry) {
                            is LineString -> {
                                LocalMapObjectCreationOptions.CreatePolyline(
                                    geometry,
                                    1000000,
                                    10.0,
                                    Color.valueOf(strokeColor),
                                    zIndex,
                                    3.0,
                                    Color.valueOf(strokeColor)
                                )
                            }

                            else -> {
                                LocalMapObjectCreationOptions.CreateMultiPolyline(
                                    geometry,
                                    1000000,
                                    10.0,
                                    Color.valueOf(strokeColor),
                                    zIndex,
                                    3.0,
                                    Color.valueOf(strokeColor)
                                )
                            }
                        }
                    }
                } ?: return null
            }

            is Polygon, is MultiPolygon -> {
                var zIndex = 1
                (decodedFeature.decodedProperties as? CWCollatedAlert)?.let { it ->
                    try {
                        zIndex = it.zIndex.toInt()
                    } catch (e: Exception) {
                        // Expected exception
                    }
                }

                // Polygons take the stroke color for the outline, the selected fill for the
                // selected state, and the unselected fill otherwise. Without NWS colors no object
                // is made.
                getNwsColors(decodedFeature)?.let { it ->
                    val stokeColor = it.getStrokeColorArgb()
                    val fillColor = it.getUnselectedFillColorArgb()
                    val selectedFillColor = it.getSelectedFillColorArgb()

                    return when (geometry) {
                        is Polygon -> {
                            LocalMapObjectCreationOptions.CreatePolygon(
                                geometry,
                                1000000,
                                10.0,
                                Color.valueOf(stokeColor),
                                Color.valueOf(selectedFillColor),
                                zIndex,
                                3.0,
                                Color.valueOf(stokeColor),
                                Color.valueOf(fillColor)
                            )
                        }

                        else -> {
                            LocalMapObjectCreationOptions.CreateMultiPolygon(
                                geometry,
                                1000000,
                                10.0,
                                Color.valueOf(stokeColor),
                                Color.valueOf(selectedFillColor),
                                zIndex,
                                3.0,
                                Color.valueOf(stokeColor),
                                Color.valueOf(fillColor)
                            )
                        }
                    }
                } ?: return null
            }

            is GeometryCollection -> {
                // Each child geometry is converted recursively, and children that give null are
                // dropped. The collection is returned even when it ends up empty.
                val list = mutableListOf<LocalMapObjectCreationOptions>()
                geometry.geometries.forEach { geometry ->
                    createMapObjectCreationOptions(
                        mapLayer,
                        listOfAllPossibleImagesForMapLayer,
                        decodedFeature,
                        geometry
                    )?.let {
                        list.add(it)
                    }
                }
                return LocalMapObjectCreationOptions.CreateGeometryCollection(list)
            }
        }
        // Other geometry types get no map object
        return null
    }

    /**
     * Appends to the current legend by reading legendViewState.value. legendViewState is lateinit,
     * so it must be assigned before this is called, or the read throws.
     */
    private fun addLegendItem(
        mapLayer: MapLayer, potentialItems: List<MapScreenViewData>? = null
    ) {
        legendViewState.value = when (mapLayer) {
            MapLayer.NWS -> {
                // Duplicates are dropped only within this call's batch. The batch is then appended
                // to the existing nwsItems without checking against them.
                val newArr = mutableListOf<MapLegendViewItem.NWSViewItem>()
                potentialItems?.forEach {
                    val decodedPropertiesKeys = it.decodedFeature.decodedProperties

                    if (decodedPropertiesKeys is CWCollatedAlert) {
                        val alertColors = getNwsColors(it.decodedFeature)
                        val fillColor = alertColors?.fillColor?.getColorArgb()
                        val strokeColor = alertColors?.strokeColor?.getColorArgb()

                        // An alert needs both colors to get a legend entry.
                        if (fillColor != null && strokeColor != null) {
                            val item = MapLegendViewItem.NWSViewItem(
                                mapLayer, decodedPropertiesKeys.legendTitle, fillColor, strokeColor
                            )
                            if (!newArr.containsNwsItem(item)) {
                                newArr.add(item)
                            }
                        }
                    }
                }
                val prevLegendViewContent = legendViewState.value
                var r = prevLegendViewContent.nwsItems.toMutableList()
                r.addAll(newArr)
                prevLegendViewContent.copy(nwsItems = r)
            }

            MapLayer.TrafficSpeeds -> {
                val prevLegendViewContent = legendViewState.value
                // Traffic speeds get no items; the layer only switches the traffic legend on.
                prevLegendViewContent.copy(showTraffic = true)
            }

            MapLayer.StateTravelerInformationSystems -> {
                val prevLegendViewContent = legendViewState.value
                // One entry per facility type except Other. R.drawable.ic_layers is used when a
                // type has no marker image.
                var newArr =
                    ATFacilityType.values().toList().filter { it != ATFacilityType.Other }.map {
                        MapLegendViewItem.MapLayerViewItem(
                            mapLayer, it.title, it.markerImage() ?: R.drawable.ic_layers
                        )

                    }.toMutableList()

                val r = prevLegendViewContent.items.toMutableList()
                r.addAll(newArr)
                prevLegendViewContent.copy(items = r)
            }

            else -> {
                val icon = mapLayer.markerImage()
                // A layer without a marker image leaves the legend unchanged.
                if (icon == null) {
                    legendViewState.value
                } else {
                    val item = MapLegendViewItem.MapLayerViewItem(
                        mapLayer, mapLayer.layerName, icon
                    )
                    val prevLegendViewContent = legendViewState.value
                    val r = prevLegendViewContent.items.toMutableList()
                    r.add(item)
                    prevLegendViewContent.copy(items = r)
                }
            }
        }
    }
}
