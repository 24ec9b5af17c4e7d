package edu.ua.caps.algoTraffic.screens.algocontent.map

import edu.ua.caps.algoTraffic.models.local.AlgoApiResponse
import edu.ua.caps.algoTraffic.models.local.DecodableAlgoObject
import edu.ua.caps.algoTraffic.models.local.DecodableFeature
import edu.ua.caps.algoTraffic.models.local.DecodableFeatureCollection
import edu.ua.caps.algoTraffic.models.local.MapLayer
import edu.ua.caps.algoTraffic.models.weather.CWAlertCategory
import edu.ua.caps.algoTraffic.models.weather.CWArea
import edu.ua.caps.algoTraffic.models.weather.CWCollatedAlert
import edu.ua.caps.algoTraffic.models.weather.enums.CWFeaturePropertiesType

import io.github.dellisd.spatialk.geojson.FeatureCollection

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromJsonElement

/**
 * The response is cached before decoding, so it is kept even when no feature decodes.
 */
internal suspend fun MapViewModel.cacheNwsLayer(layerData: AlgoApiResponse<FeatureCollection?>, mapLayer: MapLayer) {

    // Cache all the results
    cachedResponses[mapLayer] = layerData

    // Do some extra form restructuring here
    if (layerData.body != null) {

        val decodedFeatureList = ArrayList<DecodableFeature>()

        layerData.body!!.forEach { feature ->

            // Try and run it through our json to turn it into a CWCollatedAlert object
            val jsonDeserializer = Json {
                // Extra fields inside nested property objects are skipped instead of making
                // decoding throw.
                ignoreUnknownKeys = true
            }

            // We might not always be able to deserailize our json, so if we fail, we want to return null
            val decoded = try {
                // If any one property fails to decode, this whole feature gets a null decoded
                // object, but the feature itself is still kept.
                val decodedId: String? = feature.properties?.get("id")?.let { jsonDeserializer.decodeFromJsonElement<String?>(it) }
                val decodedAlerts: List<String?>? = feature.properties?.get("alerts")?.let { jsonDeserializer.decodeFromJsonElement<List<String?>?>(it) }
                val decodedName: String? = feature.properties?.get("name")?.let { jsonDeserializer.decodeFromJsonElement<String?>(it) }
                // A missing or JSON-null orderOfPrecedence or zIndex becomes 0, not null.
                val decodedOrder: Int = feature.properties?.get("orderOfPrecedence")?.let { jsonDeserializer.decodeFromJsonElement<Int?>(it) } ?: 0
                val decodedZIndex: Long = feature.properties?.get("zIndex")?.let { jsonDeserializer.decodeFromJsonElement<Long?>(it) } ?: 0L
                val decodedCategory: CWAlertCategory? = feature.properties?.get("category")?.let { jsonDeserializer.decodeFromJsonElement<CWAlertCategory?>(it) }
                val decodedAreas: List<CWArea?>? = feature.properties?.get("areas")?.let { jsonDeserializer.decodeFromJsonElement<List<CWArea?>?>(it) }
                val decodedType: CWFeaturePropertiesType? = feature.properties?.get("type")?.let { jsonDeserializer.decodeFromJsonElement<CWFeaturePropertiesType?>(it) }
                CWCollatedAlert(
                    id = decodedId,
                    alerts = decodedAlerts,
                    name = decodedName,
                    orderOfPrecedence = decodedOrder,
                    zIndex = decodedZIndex,
                    category = decodedCategory,
                    areas = decodedAreas,
                    type = decodedType

                )
            } catch (ex: Exception) {
                ex.message // TODO - Handle the exception
                null
            }

            // Each input feature adds exactly one entry, in input order, so the list lines up with
            // the original collection. Anything that is not a DecodableAlgoObject is stored as
            // null.
            decodedFeatureList.add(
                DecodableFeature(
                    feature = feature,
                    decodedProperties = decoded as? DecodableAlgoObject
                )
            )

        }

        val decodedFeatureCollection = DecodableFeatureCollection(
            featureCollection = layerData.body!!,
            decodedFeatures = decodedFeatureList
        )

        // Now that we have the polys/points/paths, let's add them to this map id
        setAndSyncSearchDataAndDecodedDataAndMapObjects(
            mapLayer = mapLayer,
            decodedFeatureCollection = decodedFeatureCollection
        )

    } else {

        // If there is no value in data or body, clear out the old layer
        removeAndSyncSearchDataAndDecodedData(mapLayer)

    }

}
