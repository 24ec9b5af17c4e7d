package edu.ua.caps.algoTraffic.screens.algocontent.map

import androidx.lifecycle.ViewModel
import edu.ua.caps.algoTraffic.coroutineproviders.DispatcherProvider
import edu.ua.caps.algoTraffic.models.local.AlgoApiResponse
import edu.ua.caps.algoTraffic.models.local.DecodableAlgoObject
import edu.ua.caps.algoTraffic.models.local.DecodableFeature
import edu.ua.caps.algoTraffic.models.local.DecodableFeatureCollection
import edu.ua.caps.algoTraffic.models.local.MapLayer
import edu.ua.caps.algoTraffic.models.traffic.ATTrafficEvent
import edu.ua.caps.algoTraffic.models.traffic.enums.ATEventType
import edu.ua.caps.algoTraffic.network.algoservice.AlgoService
import io.github.dellisd.spatialk.geojson.FeatureCollection
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromJsonElement

class MapViewModel(
    private val repository: AlgoService,
    private val dispatcher: DispatcherProvider
) : ViewModel() {

    /**
     * Holds the last successful response per layer. It is written only on the main dispatcher and
     * is passed back to the service on the next fetch of that layer.
     */
    private val cachedResponses: MutableMap<MapLayer, AlgoApiResponse<FeatureCollection>> =
        mutableMapOf()

    /**
     * Only the repository call is inside runCatching. An exception thrown while decoding or
     * syncing in onSuccess propagates to the caller.
     */
    private suspend fun getIncidents() {
        val layer = MapLayer.Incident

        runCatching {
            // This is null on the first fetch, and also after a failed one, because onFailure
            // removes the entry.
            repository.getTrafficEventsLayer(
                cachedResponse = cachedResponses[layer],
                eventTypes = listOf(ATEventType.Incident))
        }
            .onSuccess { response ->
                withContext(dispatcher.main) {
                    // The cache is updated even when body is null; in that case nothing below is
                    // synced.
                    cachedResponses[layer] = response
                }

                // Store features in memory simultaneously with adding them to map
                response.body?.let { features ->
                    val ds = features.map {
                        val decoder = Json { ignoreUnknownKeys = true }
                        val e =
                            try {
                                val data = it?.properties?.get("data")
                                // A missing "data" property makes data!! throw, and the catch
                                // turns that into a null decoded object. Unknown keys inside
                                // "data" are ignored instead of failing the decode.
                                decoder.decodeFromJsonElement<ATTrafficEvent?>(data!!)
                            } catch (e: Exception) {
                                e.message
                                null
                            }
                        // The feature is kept even when decoding failed or the result is not a
                        // DecodableAlgoObject. ds matches features one-to-one and in order.
                        DecodableFeature(it, e as? DecodableAlgoObject)
                    }
                    setAndSyncSearchDataAndDecodedDataAndMapObjects(
                        mapLayer = layer,
                        decodedFeatureCollection = DecodableFeatureCollection(features, ds)
                    )
                }
            }
            .onFailure {
                withContext(dispatcher.main) {
                    // Removes the previous response so the next attempt starts without one.
                    cachedResponses.remove(layer)
                }
            }
    }

    /**
     * Same flow as getIncidents, for the RegionalEvent layer.
     */
    private suspend fun getRegionalEvents() {
        val layer = MapLayer.RegionalEvent

        runCatching {
            repository.getTrafficEventsLayer(
                cachedResponse = cachedResponses[layer],
                eventTypes = listOf(ATEventType.RegionalEvent))
        }
            .onSuccess { response ->
                withContext(dispatcher.main) {
                    cachedResponses[layer] = response
                }

                // Store features in memory simultaneously with adding them to map
                response.body?.let { features ->
                    val ds = features.map {
                        val decoder = Json { ignoreUnknownKeys = true }
                        val e =
                            try {
                                val data = it?.properties?.get("data")
                                decoder.decodeFromJsonElement<ATTrafficEvent?>(data!!)
                            } catch (e: Exception) {
                                e.message
                                null
                            }
                        DecodableFeature(it, e as? DecodableAlgoObject)
                    }
                    setAndSyncSearchDataAndDecodedDataAndMapObjects(
                        mapLayer = layer,
                        decodedFeatureCollection = DecodableFeatureCollection(features, ds)
                    )
                }
            }
            .onFailure {
                withContext(dispatcher.main) {
                    cachedResponses.remove(layer)
                }
            }
    }

    /**
     * Same flow as getIncidents, for the RoadConditions layer.
     */
    private suspend fun getRoadConditions() {
        val layer = MapLayer.RoadConditions

        runCatching {
            repository.getTrafficEventsLayer(
                cachedResponse = cachedResponses[layer],
                eventTypes = listOf(ATEventType.RoadCondition)
            )
        }
            .onSuccess { response ->
                withContext(dispatcher.main) {
                    cachedResponses[layer] = response
                }

                // Store features in memory simultaneously with adding them to map
                response.body?.let { features ->
                    val ds = features.map {
                        val decoder = Json { ignoreUnknownKeys = true }
                        val e =
                            try {
                                val data = it?.properties?.get("data")
                                decoder.decodeFromJsonElement<ATTrafficEvent?>(data!!)
                            } catch (e: Exception) {
                                e.message
                                null
                            }
                        DecodableFeature(it, e as? DecodableAlgoObject)
                    }
                    setAndSyncSearchDataAndDecodedDataAndMapObjects(
                        mapLayer = layer,
                        decodedFeatureCollection = DecodableFeatureCollection(features, ds)
                    )
                }
            }
            .onFailure {
                withContext(dispatcher.main) {
                    cachedResponses.remove(layer)
                }
            }
    }
}
