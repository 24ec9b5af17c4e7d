/*
 * Caches a layer's response, then decodes each feature's "data" property into a traveler
 * information object and publishes the paired features to the layer's search, decoded and map
 * data; a response without a body clears that layer's data instead.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.map

import edu.ua.caps.algoTraffic.models.local.AlgoApiResponse
import edu.ua.caps.algoTraffic.models.local.DecodableAlgoObject
import edu.ua.caps.algoTraffic.models.local.DecodableFeature
import edu.ua.caps.algoTraffic.models.local.DecodableFeatureCollection
import edu.ua.caps.algoTraffic.models.local.MapLayer
import edu.ua.caps.algoTraffic.models.traffic.ATTravelerInformationSystem
import io.github.dellisd.spatialk.geojson.FeatureCollection
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromJsonElement

internal suspend fun MapViewModel.storeOther511SystemsResponse(
    response: AlgoApiResponse<FeatureCollection?>,
    layer: MapLayer
) {
    // The cache entry is written before the body check, so even a bodiless response replaces the
    // layer's cached one.
    cachedResponses[layer] = response
    val body = response.body
    if (body != null) {
        val decodedFeatures =
            DecodableFeatureCollection(
                body,
                body.map { feature ->
                    val json = Json {
                        // Extra fields in the data payload are skipped rather than making the
                        // decode fail.
                        ignoreUnknownKeys = true
                    }
                    DecodableFeature(
                        feature = feature,
                        // A feature whose "data" property is missing or fails to decode keeps a null object.
                        decodedProperties = try {
                            json.decodeFromJsonElement<ATTravelerInformationSystem?>(
                                feature.properties?.get(key = "data")!!
                            )
                        } catch (e: Exception) {
                            e.message
                            null
                        } as? DecodableAlgoObject,
                    )
                },
            )
        // Every feature is kept here, including those whose decoded object is null.
        setAndSyncSearchDataAndDecodedDataAndMapObjects(layer, decodedFeatures)
    } else {
        removeAndSyncSearchDataAndDecodedData(layer)
    }
}
