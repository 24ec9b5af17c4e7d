/*
 * Caches the layer's response; a response with no body also clears the layer's search and decoded
 * data, while a non-null body is only cached.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.map

import edu.ua.caps.algoTraffic.models.local.AlgoApiResponse
import edu.ua.caps.algoTraffic.models.local.MapLayer
import io.github.dellisd.spatialk.geojson.FeatureCollection

internal fun MapViewModel.storeRegionalEventsResponse(
    response: AlgoApiResponse<FeatureCollection?>,
    layer: MapLayer
) {
    cachedResponses[layer] = response
    if (response.body == null)
        removeAndSyncSearchDataAndDecodedData(layer)
}
