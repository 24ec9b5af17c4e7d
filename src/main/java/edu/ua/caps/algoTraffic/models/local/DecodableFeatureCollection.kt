/*
 * Pairs a GeoJSON feature collection with one decoded object per feature, so callers keep raw
 * geometry beside typed payloads. Two builders walk the features in order. The generic one decodes
 * each feature's "data" property into a reified type, and the weather one assembles a
 * CWCollatedAlert from separate properties. Any decode failure gives null for that feature but
 * still keeps the feature. A null collection yields an empty decoded list.
 */
package edu.ua.caps.algoTraffic.models.local

import edu.ua.caps.algoTraffic.models.weather.CWAlertCategory
import edu.ua.caps.algoTraffic.models.weather.CWArea
import edu.ua.caps.algoTraffic.models.weather.CWCollatedAlert
import edu.ua.caps.algoTraffic.models.weather.enums.CWFeaturePropertiesType

import io.github.dellisd.spatialk.geojson.FeatureCollection

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromJsonElement

data class DecodableFeatureCollection(
    var featureCollection: FeatureCollection?,
    var decodedFeatures: List<DecodableFeature>
) {
    companion object {
        /**
         * T is reified so decodeFromJsonElement knows the target type at runtime. The result list
         * matches the features in size and order.
         */
        inline fun <reified T> decodeFeatureCollection(
            featureCollection: FeatureCollection?
        ): DecodableFeatureCollection {
            return DecodableFeatureCollection(featureCollection,
                featureCollection?.map { feature ->
                    val json = Json { ignoreUnknownKeys = true }
                    // The payload lives under the "data" property; any failure yields no decoded object
                    val decoded: T? = try {
                        // A feature without a "data" key throws from !! here. The catch turns that
                        // into a null payload rather than aborting the whole collection.
                        json.decodeFromJsonElement<T>(feature.properties["data"]!!)
                    } catch (e: Exception) {
                        e.message
                        null
                    }
                    // The as? cast turns a decoded T that is not a DecodableAlgoObject into null
                    // instead of throwing.
                    DecodableFeature(feature, decoded as? DecodableAlgoObject)
                } ?: listOf())
        }

        /* Specific use case for decoding weather layers. */
        @JvmName("decodeFeatureCollectionWeatherLayer")
        fun <T> decodeFeatureCollectionWeatherLayer(
            featureCollection: FeatureCollection?
        ):
                DecodableFeatureCollection {
            return DecodableFeatureCollection(featureCollection,
                featureCollection?.map { feature ->
                    val json = Json { ignoreUnknownKeys = true }
                    val alert: CWCollatedAlert? = try {
                        val properties = feature.properties
                        // Absent keys or JSON nulls leave fields null, except orderOfPrecedence
                        // and zIndex, which fall back to 0. A present value of the wrong shape
                        // throws, and the whole alert becomes null.
                        CWCollatedAlert(
                            properties["id"]?.let { json.decodeFromJsonElement<String?>(it) },
                            properties["alerts"]?.let { json.decodeFromJsonElement<List<String?>?>(it) },
                            properties["name"]?.let { json.decodeFromJsonElement<String?>(it) },
                            properties["orderOfPrecedence"]?.let { json.decodeFromJsonElement<Int?>(it) } ?: 0,
                            properties["zIndex"]?.let { json.decodeFromJsonElement<Long?>(it) } ?: 0L,
                            properties["category"]?.let { json.decodeFromJsonElement<CWAlertCategory?>(it) },
                            properties["areas"]?.let { json.decodeFromJsonElement<List<CWArea?>?>(it) },
                            properties["type"]?.let { json.decodeFromJsonElement<CWFeaturePropertiesType?>(it) }
                        )
                    } catch (e: Exception) {
                        e.message
                        null
                    }
                    DecodableFeature(feature, alert as? DecodableAlgoObject)
                } ?: listOf()
            )
        }
    }
}
