/*
 * Wraps one decoded feature whose properties were decoded as an ATTrafficEvent, pairing it with
 * the route it belongs to. build creates an instance only when that type check passes, and isValid
 * then confirms that the route, feature and event are all set.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.cacheables

import edu.ua.caps.algoTraffic.models.local.DecodableFeature
import edu.ua.caps.algoTraffic.models.traffic.ATTrafficEvent

data class CacheableTripPlannerTrafficEvent(
    val linkedRoute: CacheableTripPlannerRoute? = null, // representative of the Route parity for this Traffic Event
    val decodedFeature: DecodableFeature? = null, // decoded features with 'properties' decoded into ATTraffic Event types during decoding
    val atTrafficEvent: ATTrafficEvent? = null // decoded properties that are ATTraffic Event(s)
){

    /**
     * All three fields must be non-null. Any instance from build already has decodedFeature and
     * atTrafficEvent set, so for those only a null linkedRoute makes this false.
     */
    fun isValid() : Boolean{
        return (this.linkedRoute != null && this.atTrafficEvent != null && this.decodedFeature != null)
    }

    companion object{
        fun build(linkedRoute: CacheableTripPlannerRoute? = null, decodedFeature: DecodableFeature? = null): CacheableTripPlannerTrafficEvent? {
            var result: CacheableTripPlannerTrafficEvent? = null
            try {
                val decodedFeatureProperties = decodedFeature?.decodedProperties
                // A null decodedFeature, or properties of any other type, leaves result null. A
                // thrown exception is swallowed and also yields null.
                if (decodedFeatureProperties is ATTrafficEvent) {
                    result = CacheableTripPlannerTrafficEvent(
                        linkedRoute = linkedRoute,
                        decodedFeature = decodedFeature,
                        atTrafficEvent = decodedFeatureProperties
                    )
                }
            }catch(_: Exception){

            }
            return result
        }
    }
}
