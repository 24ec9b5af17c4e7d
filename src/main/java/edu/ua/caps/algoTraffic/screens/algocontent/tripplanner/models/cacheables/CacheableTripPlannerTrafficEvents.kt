/*
 * Decodes an API response body into a feature collection typed as ATTrafficEvent, and turns each
 * feature into a CacheableTripPlannerTrafficEvent for the same route. It keeps the raw response,
 * the decoded collection and the resulting list together. build is the entry point and returns
 * null if anything in decoding throws. isValid then requires a decoded collection and a non-empty
 * list whose entries each pass their own isValid.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.cacheables

import edu.ua.caps.algoTraffic.models.local.AlgoApiResponse
import edu.ua.caps.algoTraffic.models.local.DecodableFeatureCollection
import edu.ua.caps.algoTraffic.models.traffic.ATTrafficEvent

import io.github.dellisd.spatialk.geojson.FeatureCollection

data class CacheableTripPlannerTrafficEvents(
    val linkedRoute: CacheableTripPlannerRoute? = null, // representative of the Route parity for a group of Routes and events
    val algoApiResponse: AlgoApiResponse<FeatureCollection?>, // encoded response
    val decodedFeatureCollection: DecodableFeatureCollection? = null, // decoded features in collection with 'properties' decoded into ATTraffic Event types during program decoding
    val listOfCacheableTripPlannerTrafficEvent: List<CacheableTripPlannerTrafficEvent> = emptyList() // using composite builder for 1:1 parity on Routes
) {

    fun isValid() : Boolean {
        if (decodedFeatureCollection != null) {
            // An empty list fails even when a decoded collection is present, so a response with
            // zero features, or one where every feature was dropped, is never valid.
            if (listOfCacheableTripPlannerTrafficEvent.isEmpty()) return false
            // Each entry needs a linked route, so a build with a null linkedRoute that produced
            // any events returns false here.
            return listOfCacheableTripPlannerTrafficEvent.all{ cacheableItem -> cacheableItem.isValid()}
        }
        return false
    }

    companion object {
        fun build(linkedRoute: CacheableTripPlannerRoute? = null, algoApiResponse: AlgoApiResponse<FeatureCollection?>): CacheableTripPlannerTrafficEvents? {
            var result: CacheableTripPlannerTrafficEvents? = null
            try {
                // An exception here or in the loop leaves result null, so no partly built object
                // is ever returned.
                val ftrCollc = DecodableFeatureCollection.decodeFeatureCollection<ATTrafficEvent>(algoApiResponse.body)
                val creatable = mutableListOf<CacheableTripPlannerTrafficEvent>()
                for (decodedFeature in ftrCollc.decodedFeatures) {
                    val curEvnt = CacheableTripPlannerTrafficEvent.build(
                        linkedRoute = linkedRoute,
                        decodedFeature = decodedFeature
                    )
                    // Features whose properties did not decode to ATTrafficEvent are skipped
                    // silently: for example, 5 features with 2 of another type give a list of 3.
                    if(curEvnt != null){ creatable.add(curEvnt) }
                }

                // The decoded collection is kept even when the list is empty, and isValid reports
                // that case as invalid.
                result = CacheableTripPlannerTrafficEvents(
                    linkedRoute = linkedRoute,
                    algoApiResponse = algoApiResponse,
                    decodedFeatureCollection = ftrCollc,
                    listOfCacheableTripPlannerTrafficEvent = creatable
                )
            } catch(_: Exception){

            }
            return result
        }
    }
}
