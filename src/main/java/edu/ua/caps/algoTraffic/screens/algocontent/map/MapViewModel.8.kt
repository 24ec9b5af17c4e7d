package edu.ua.caps.algoTraffic.screens.algocontent.map

import androidx.lifecycle.ViewModel
import edu.ua.caps.algoTraffic.coroutineproviders.DispatcherProvider
import edu.ua.caps.algoTraffic.models.ferry.ATFerryLanding
import edu.ua.caps.algoTraffic.models.local.AlgoApiResponse
import edu.ua.caps.algoTraffic.models.local.DecodableAlgoObject
import edu.ua.caps.algoTraffic.models.local.DecodableFeature
import edu.ua.caps.algoTraffic.models.local.DecodableFeatureCollection
import edu.ua.caps.algoTraffic.models.local.MapLayer
import edu.ua.caps.algoTraffic.models.traffic.ATMessageSign
import edu.ua.caps.algoTraffic.models.video.ATVideoboard
import edu.ua.caps.algoTraffic.network.algoservice.AlgoService
import io.github.dellisd.spatialk.geojson.FeatureCollection
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromJsonElement

/**
 * Holds the last response for each layer. Each fetch hands that entry back to the repository, and
 * a failed fetch clears it, so the next fetch starts from null.
 */
class MapViewModel(
    private val repository: AlgoService,
    private val dispatcher: DispatcherProvider,
    private val cachedResponses: MutableMap<MapLayer, AlgoApiResponse<FeatureCollection>> = mutableMapOf(),
) : ViewModel() {
    /**
     * Sent only with the cameras request, and it may still be null when that request is made.
     */
    private var algoAccessToken: String? = null

    /**
     * Fetches, caches and decodes the message sign layer. A response with a null body is still
     * cached but leaves the decoded data untouched.
     */
    private suspend fun getMessageSigns() {
        val layer: MapLayer = MapLayer.MessageSign

        runCatching { repository.getMessageSignsLayer(cachedResponses[layer]) }			
            .onSuccess { response ->					
                withContext(dispatcher.main) {
                    // The cache is a plain mutable map, which is not safe for concurrent access,
                    // so every write and removal runs on the main dispatcher.
                    cachedResponses[layer] = response
                }
            
                // Decode the layer's features
                response.body?.let { fc ->
                    val decodedMessageSignFeatureCollection = DecodableFeatureCollection(
                        originalCollection = fc,
                        decodedFeatures = fc.map { feature ->
                            val json = Json { ignoreUnknownKeys = true }
                            // Each feature keeps its original alongside the decoded object. A
                            // missing "data" property throws at the !! and is caught, as is a
                            // malformed payload, so one bad feature yields null instead of failing
                            // the whole layer. ignoreUnknownKeys lets extra server fields through,
                            // and the as? cast also yields null if the result is not a
                            // DecodableAlgoObject.
                            DecodableFeature(
                                originalFeature = feature,
                                decodedObject = (try {
                                    json.decodeFromJsonElement<ATMessageSign?>(
                                        feature?.properties?.get("data")!!
                                    )
                                } catch (e: Exception) {
                                    e.message // the failure is dropped and the feature stays undecoded
                                    null
                                }) as? DecodableAlgoObject
                            )
                        }
                    )
                        
                    // Save the decodable feature collection to the latest search results,
                    // the layer's decoded data, and its map objects
                    setAndSyncSearchDataAndDecodedDataAndMapObjects(layer, decodedMessageSignFeatureCollection)
                }
            }
        
            .onFailure {					
                withContext(dispatcher.main) {
                    // Dropping the entry means the next fetch sends null instead of a response
                    // that may be stale. Decoded data synced earlier is not touched on this path.
                    cachedResponses.remove(layer)
                }
            }
    }

    /**
     * Same flow as getMessageSigns, decoding ATFerryLanding.
     */
    private suspend fun getFerries() {
        val layer: MapLayer = MapLayer.Ferry

        runCatching { repository.getFerriesLayer(cachedResponses[layer]) }			
            .onSuccess { response ->					
                withContext(dispatcher.main) {
                    cachedResponses[layer] = response
                }
            
                // Decode the layer's features
                response.body?.let { fc ->
                    val decodedFerryLandingFeatureCollection = DecodableFeatureCollection(
                        originalCollection = fc,
                        decodedFeatures = fc.map { feature ->
                            val json = Json { ignoreUnknownKeys = true }
                            DecodableFeature(
                                originalFeature = feature,
                                decodedObject = (try {
                                    json.decodeFromJsonElement<ATFerryLanding?>(
                                        feature?.properties?.get("data")!!
                                    )
                                } catch (e: Exception) {
                                    e.message // the failure is dropped and the feature stays undecoded
                                    null
                                }) as? DecodableAlgoObject
                            )
                        }
                    )
                        
                    // Save the decodable feature collection to the latest search results,
                    // the layer's decoded data, and its map objects
                    setAndSyncSearchDataAndDecodedDataAndMapObjects(layer, decodedFerryLandingFeatureCollection)
                }
            }
        
            .onFailure {					
                withContext(dispatcher.main) {
                    cachedResponses.remove(layer)
                }
            }
    }

    /**
     * Same flow as getMessageSigns, decoding ATVideoboard. This is the only request here that also
     * takes algoAccessToken.
     */
    private suspend fun getCamerasLayer() {
        val layer: MapLayer = MapLayer.Camera

        runCatching { repository.getCamerasLayer(cachedResponses[layer], algoAccessToken) }			
            .onSuccess { response ->					
                withContext(dispatcher.main) {
                    cachedResponses[layer] = response
                }
            
                // Decode the layer's features
                response.body?.let { fc ->
                    val decodedVideoboardFeatureCollection = DecodableFeatureCollection(
                        originalCollection = fc,
                        decodedFeatures = fc.map { feature ->
                            val json = Json { ignoreUnknownKeys = true }
                            DecodableFeature(
                                originalFeature = feature,
                                decodedObject = (try {
                                    json.decodeFromJsonElement<ATVideoboard?>(
                                        feature?.properties?.get("data")!!
                                    )
                                } catch (e: Exception) {
                                    e.message // the failure is dropped and the feature stays undecoded
                                    null
                                }) as? DecodableAlgoObject
                            )
                        }
                    )
                        
                    // Save the decodable feature collection to the latest search results,
                    // the layer's decoded data, and its map objects
                    setAndSyncSearchDataAndDecodedDataAndMapObjects(layer, decodedVideoboardFeatureCollection)
                }
            }
        
            .onFailure {					
                withContext(dispatcher.main) {
                    cachedResponses.remove(layer)
                }
            }
    }
}
