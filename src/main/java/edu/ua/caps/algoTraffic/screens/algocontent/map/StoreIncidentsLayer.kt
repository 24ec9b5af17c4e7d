package edu.ua.caps.algoTraffic.screens.algocontent.map

import edu.ua.caps.algoTraffic.models.local.AlgoApiResponse
import edu.ua.caps.algoTraffic.models.local.MapLayer

import io.github.dellisd.spatialk.geojson.FeatureCollection

/**
 * Add the incidents info into
 * [cachedResponses].
 *
 * @param layerData the layer data that will be included in the
 * [cachedResponses] field.
 * @param mapLayer the [MapLayer] associated with this [layerData].
 */
internal fun MapViewModel.storeIncidentsLayer(
    layerData: AlgoApiResponse<FeatureCollection?>,
    mapLayer: MapLayer
) {
    // The response is cached before the null check, so a response with no body is also stored for
    // this layer.
    cachedResponses[mapLayer] = layerData

    // no data came back, so drop this layer
    if (layerData.body == null) {
        removeAndSyncSearchDataAndDecodedData(mapLayer)
    }
}
