/*
 * Turns a route API response that holds a GeoJSON FeatureCollection into cacheable routes. build
 * decodes each feature's data property as an ATRoute and wraps every feature, with its decoded
 * value, in a DecodableFeatureCollection. It then keeps only the features whose value is an
 * ATRoute as CacheableTripPlannerRoute entries. The original response is stored alongside both
 * results.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.cacheables

import edu.ua.caps.algoTraffic.models.local.AlgoApiResponse
import edu.ua.caps.algoTraffic.models.local.DecodableAlgoObject
import edu.ua.caps.algoTraffic.models.local.DecodableFeature
import edu.ua.caps.algoTraffic.models.local.DecodableFeatureCollection
import edu.ua.caps.algoTraffic.models.route.ATRoute

import io.github.dellisd.spatialk.geojson.FeatureCollection

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromJsonElement

data class CacheableTripPlannerRoutes(
    val algoApiResponse: AlgoApiResponse<FeatureCollection?>,
    val decodedFeatureCollection: DecodableFeatureCollection? = null,
    val listOfCacheableTripPlannerRoute: List<CacheableTripPlannerRoute> = listOf()
) {
    companion object {
        fun build(
            algoApiResponse: AlgoApiResponse<FeatureCollection?>
        ): CacheableTripPlannerRoutes {
            val body = algoApiResponse.body
            val decodedFeatures = mutableListOf<DecodableFeature>()
            // A null body leaves decodedFeatures empty, which gives an empty route list.
            body?.forEach { feature ->
                val json = Json { ignoreUnknownKeys = true }
                // Each feature carries its route payload under the "data" property
                val decodedProperties: Any? = try {
                    // A missing data key makes the !! throw. The catch turns that into a null
                    // value, just as it does for JSON that does not decode as an ATRoute.
                    val element = feature.properties["data"]!!
                    json.decodeFromJsonElement<ATRoute?>(element)
                } catch (e: Exception) {
                    e.message
                    null
                }
                // Every feature is added, even when decoding failed, so decodedFeatures keeps the
                // body's length and order. A failed decode, or a value that is not a
                // DecodableAlgoObject, is stored as null.
                decodedFeatures.add(DecodableFeature(feature, decodedProperties as? DecodableAlgoObject))
            }
            val cFeatureCollection = DecodableFeatureCollection(body, decodedFeatures)
            val cTripPlannerRoutes = buildListOfCacheableTripPlannerRoutes(cFeatureCollection)
            return CacheableTripPlannerRoutes(algoApiResponse, cFeatureCollection, cTripPlannerRoutes)
        }

        private fun buildListOfCacheableTripPlannerRoutes(
            decodableFeatureCollection: DecodableFeatureCollection
        ): List<CacheableTripPlannerRoute> {
            // mapNotNull drops features whose decoded value is null or not an ATRoute. For
            // example, three features with one failed decode yield two routes.
            return decodableFeatureCollection.decodedFeatures.mapNotNull {
                when (val properties = it.decodedProperties) {
                    is ATRoute -> {
                        CacheableTripPlannerRoute(
                            decodedFeature = it,
                            route = properties
                        )
                    }

                    else -> null
                }
            }
        }
    }
}
