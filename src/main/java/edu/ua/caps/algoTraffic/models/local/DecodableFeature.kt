package edu.ua.caps.algoTraffic.models.local

import io.github.dellisd.spatialk.geojson.Feature
import io.github.dellisd.spatialk.geojson.Geometry

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromJsonElement

/**
 * One GeoJSON feature beside the object decoded from its "data" property; decodedProperties is
 * null when that property is missing or does not decode to a [DecodableAlgoObject].
 */
data class DecodableFeature(
    var feature: Feature?,
    var decodedProperties: DecodableAlgoObject?
) {
    val geometry: Geometry?
        get() = feature?.geometry

    companion object {
        /**
         * Decodes the feature's "data" property as [T], ignoring unknown keys; any failure gives
         * null.
         */
        inline fun <reified T> decodeFeatureProperties(feature: Feature?): DecodableAlgoObject? =
            try {
                Json { ignoreUnknownKeys = true }
                    .decodeFromJsonElement<T>(feature?.properties?.get("data")!!) as? DecodableAlgoObject
            } catch (e: Exception) {
                null
            }
    }
}
