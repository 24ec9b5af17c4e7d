package edu.ua.caps.algoTraffic.screens.algocontent.map

import android.app.Application
import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.core.graphics.drawable.toBitmap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.here.sdk.mapview.MapImage
import com.here.sdk.mapview.MapImageFactory
import edu.ua.caps.algoTraffic.MapViewWrapper
import edu.ua.caps.algoTraffic.coroutineproviders.DispatcherProvider
import edu.ua.caps.algoTraffic.models.local.DecodableAlgoObject
import edu.ua.caps.algoTraffic.models.local.DecodableFeature
import edu.ua.caps.algoTraffic.models.local.DecodableFeatureCollection
import edu.ua.caps.algoTraffic.models.local.HereImageAndImageResourceBundle
import edu.ua.caps.algoTraffic.models.local.MapLayer
import edu.ua.caps.algoTraffic.models.local.SearchableTextState
import edu.ua.caps.algoTraffic.models.weather.CWAlertCategory
import edu.ua.caps.algoTraffic.models.weather.CWArea
import edu.ua.caps.algoTraffic.models.weather.CWCollatedAlert
import edu.ua.caps.algoTraffic.models.weather.enums.CWFeaturePropertiesType
import edu.ua.caps.algoTraffic.screens.algocontent.map.models.MapLegendViewContent
import edu.ua.caps.algoTraffic.screens.algocontent.map.models.MapScreenViewData
import edu.ua.caps.algoTraffic.utilities.dpToPx
import io.github.dellisd.spatialk.geojson.FeatureCollection
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromJsonElement

class MapViewModel() : ViewModel() {

    private lateinit var app: Application
    internal lateinit var dispatcher: DispatcherProvider
    private lateinit var legendViewState: MutableState<MapLegendViewContent>
    private lateinit var searchMapSearchBarTextState: SearchableTextState
    private val aleaAlertTextState = mutableStateOf(AlertTextState())
    private val nwsAlertTextState = mutableStateOf(AlertTextState())
    private var aldotAlertJob: Job? = null
    private var nwsAlertJob: Job? = null

    internal lateinit var cachedMapScreenData: ConcurrentHashMap<MapLayer, List<MapScreenViewData>>

    private lateinit var mapViewWrapper: MutableState<MapViewWrapper?>

    private fun removeLegendItems(mapLayer: MapLayer) {
        //remove the legend items for these items
        //based on what layer we are removing, we need to explicitly select the correct one.
        legendViewState.value = when (mapLayer) {
            // Traffic speeds have no legend items of their own, so removing them only turns off
            // the traffic flag.
            MapLayer.TrafficSpeeds -> {
                MapLegendViewContent(
                    legendViewState.value.items, legendViewState.value.nwsItems, false
                )
            }
            // NWS legend entries are kept in nwsItems, separate from the other layers' items.
            MapLayer.NWS -> {
                val newNWSItems =
                    legendViewState.value.nwsItems.filterNot { it.mapLayer == mapLayer }
                MapLegendViewContent(
                    legendViewState.value.items,
                    newNWSItems,
                    legendViewState.value.showTraffic
                )
            }
            else -> {
                val newItems = legendViewState.value.items.filterNot { it.mapLayer == mapLayer }
                MapLegendViewContent(
                    newItems,
                    legendViewState.value.nwsItems,
                    legendViewState.value.showTraffic
                )
            }
        }
    }

    private fun getNwsColors(decodedFeature: DecodableFeature): CWAlertCategory? {
        // Properties that are not a CWCollatedAlert give a null category.
        val featureObj = decodedFeature.decodedProperties as? CWCollatedAlert
        val color = featureObj?.category
        return color
    }

    private fun generateListOfPossibleImages(
        mapLayer: MapLayer
    ): List<HereImageAndImageResourceBundle> {
        // If there is no wrapper, the marker size falls back to 21 dp converted to pixels.
        val hereMapMarkerSize: Int =
            mapViewWrapper.value?.hereMapMarkerSize(app.applicationContext)
                ?: 21.dpToPx(app.applicationContext)
        val possibleImages = mapLayer.getAllHereMapsMarkerResourcesForLayer()
        // This yields one bundle per resource. A null resource or a drawable that fails to load
        // still gives a bundle, with a null image.
        return possibleImages.map { drawableResource ->
            val drawable: Bitmap? = drawableResource?.let {
                app.applicationContext.getDrawable(it)?.toBitmap()
            }
            val hereImage = drawable?.let {
                // Every marker is scaled to a square of hereMapMarkerSize with filtering off.
                MapImageFactory.fromBitmap(
                    Bitmap.createScaledBitmap(
                        it,
                        hereMapMarkerSize,
                        hereMapMarkerSize,
                        false
                    )
                )
            }
            HereImageAndImageResourceBundle(drawableResource, hereImage)
        }
    }

    private fun matchCorrectImageForMapLayerObject(
        listOfImages: List<HereImageAndImageResourceBundle>,
        mapLayer: MapLayer,
        decodedFeature: DecodableFeature,
    ): MapImage? {
        // With no candidate images there is nothing to match, so the result is null.
        if (listOfImages.isEmpty()) {
            return null
        }
        // The first bundle whose resource equals the layer's marker for these properties wins. An
        // exception from markerImage yields no image.
        return try {
            val image = listOfImages.find { bundle ->
                (mapLayer.markerImage(decodedFeature.decodedProperties) == bundle.drawableResource)
            }?.image
            image
        } catch (e: Exception) {
            null
        }
    }

    internal fun removeAndSyncSearchDataAndDecodedData(mapLayer: MapLayer) {
        // Map objects and the cache go first and the legend second. Then the search is re-run with
        // the current search bar text.
        removeMapLayerObjectsFromMap(mapLayer)
        removeLegendItems(mapLayer)
        performSearchSort(searchMapSearchBarTextState.textState.value)
    }

    private fun removeMapLayerObjectsFromMap(mapLayer: MapLayer) {
        when (mapLayer) {
            // These layers keep their cache entries untouched.
            MapLayer.ALL, MapLayer.TrafficSpeeds -> {
                // nothing to remove for these layers
            }
            else -> {
                mapViewWrapper.value?.let {
                    // An invalid map view skips only the removal of map objects. The cache is
                    // still cleared below.
                    if (!it.isMapViewValid()) return@let
                    cachedMapScreenData[mapLayer]?.forEach { viewData ->
                        viewData.localGeoJsonTypeToHEREMapObject?.removeFromMap(
                            mapViewWrapper.value?.mapView
                        )
                    }
                }
                // This runs even when the map view is null or invalid, so the layer's cache entry
                // always ends empty.
                cachedMapScreenData[mapLayer] = mutableListOf()
            }
        }
    }

    private fun refreshAldotAlertTickerData() {
        aleaAlertTextState.value = refreshingAlertTextState(aleaAlertTextState.value)
        // The previous fetch is cancelled before a new one starts, so each ticker has at most one
        // fetch job. The state is marked as refreshing before the job launches.
        aldotAlertJob?.cancel()
        aldotAlertJob = viewModelScope.launch(dispatcher.io) {
            getAleaAndAldotAlerts()
        }
    }

    private fun refreshNWSTickerData() {
        nwsAlertTextState.value = refreshingAlertTextState(nwsAlertTextState.value)
        nwsAlertJob?.cancel()
        nwsAlertJob = viewModelScope.launch(dispatcher.io) {
            getNWSActiveAlerts()
        }
    }

    private inline fun <reified T> decodeFeatureCollection(
        featureCollection: FeatureCollection?,
    ): DecodableFeatureCollection {
        return DecodableFeatureCollection(
            featureCollection,
            (featureCollection?.map { feature ->
                DecodableFeature(
                    feature, try {
                        // A missing "data" property throws on the !! and, like any decode failure
                        // or a decoded type that is not a DecodableAlgoObject, leaves the feature
                        // in the list with null decoded properties.
                        Json { ignoreUnknownKeys = true }.decodeFromJsonElement<T>(
                            feature?.properties?.get("data")!!
                        ) as? DecodableAlgoObject
                    } catch (e: Exception) {
                        e.message
                        null
                    }
                )
            } ?: listOf()) as List<DecodableFeature>
        )
    }

    private fun <T> decodeFeatureCollectionForWeatherLayer(
        featureCollection: FeatureCollection?,
    ): DecodableFeatureCollection {
        return DecodableFeatureCollection(
            featureCollection,
            (featureCollection?.map { feature ->
                DecodableFeature(
                    feature,
                    try {
                        Json { ignoreUnknownKeys = true }
                            .let { json ->
                                val id = feature?.properties?.get("id")
                                val alerts = feature?.properties?.get("alerts")
                                val name = feature?.properties?.get("name")
                                val orderOfPrecedence = feature?.properties?.get("orderOfPrecedence")
                                val zIndex = feature?.properties?.get("zIndex")
                                val category = feature?.properties?.get("category")
                                val areas = feature?.properties?.get("areas")
                                val type = feature?.properties?.get("type")

                                // Any single field failing to decode drops the whole alert to
                                // null. A missing orderOfPrecedence becomes 0 and a missing zIndex
                                // becomes 0L, while other missing fields stay null.
                                CWCollatedAlert(
                                    id = id?.let { json.decodeFromJsonElement<String?>(it) },
                                    alerts = alerts?.let { json.decodeFromJsonElement<List<String?>?>(it) },
                                    name = name?.let { json.decodeFromJsonElement<String?>(it) },
                                    orderOfPrecedence = orderOfPrecedence?.let {
                                        json.decodeFromJsonElement<Int?>(
                                            it
                                        )
                                    } ?: 0,
                                    zIndex = zIndex?.let { json.decodeFromJsonElement<Long?>(it) } ?: 0L,
                                    category = category?.let { json.decodeFromJsonElement<CWAlertCategory?>(it) },
                                    areas = areas?.let { json.decodeFromJsonElement<List<CWArea?>?>(it) },
                                    type = type?.let { json.decodeFromJsonElement<CWFeaturePropertiesType?>(it) }
                                )
                            } as? DecodableAlgoObject

                    } catch (e: Exception) {
                        e.message
                        null
                    }
                )
            } ?: listOf()) as List<DecodableFeature>
        )
    }
    
}
