package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner

import edu.ua.caps.algoTraffic.models.local.AlgoApiResponse
import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.cacheables.CacheableTripPlannerRoutes

import io.github.dellisd.spatialk.geojson.FeatureCollection

/**
 * Handle the response given for a route request.
 */
class RouteResponseHandler(
    val layerData: AlgoApiResponse<FeatureCollection>?,
    private val onSuccess: (suspend (CacheableTripPlannerRoutes) -> Unit)?,
    private val onFailure: (() -> Unit)?)
{
    /**
     * Handle route response. A missing response, a failure while building the routes, or a missing
     * success handler all end up in [onFailure].
     */
    suspend fun run() {

        // If onSuccess is null, the try yields null, so the elvis branch also runs onFailure.
        layerData?.let {

            // Exceptions from building the routes or from onSuccess itself both end in onFailure.
            try {
                val cacheableRoute = CacheableTripPlannerRoutes.build(layerData)

                // Process the success result
                onSuccess?.invoke(cacheableRoute)
            }
            catch (ex: Exception) {
                onFailure?.invoke()
            }
        } ?: onFailure?.invoke()
    }
}
