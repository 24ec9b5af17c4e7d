/*
 * Keeps a camera API response for one route, together with the non-null cameras taken from its
 * body. build is the entry point. It copies the body's cameras into listOfCameras and leaves the
 * route and the raw response as they are, so callers can still read the response's other fields.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.cacheables

import edu.ua.caps.algoTraffic.models.local.AlgoApiResponse
import edu.ua.caps.algoTraffic.models.video.ATCamera

data class CacheableTripPlannerCameras(
    val linkedRoute: CacheableTripPlannerRoute,
    val algoApiResponse: AlgoApiResponse<List<ATCamera>?>,
    val listOfCameras: List<ATCamera> = listOf()
) {
    companion object {
        fun build(
            linkedRoute: CacheableTripPlannerRoute, algoApiResponse: AlgoApiResponse<List<ATCamera>?>
        ): CacheableTripPlannerCameras {
            return try {
                val cameraList = mutableListOf<ATCamera>()
                // Null entries in the body are dropped; a null body gives an empty list.
                algoApiResponse.body?.forEach { camera ->
                    camera?.let { cameraList.add(it) }
                }

                CacheableTripPlannerCameras(linkedRoute, algoApiResponse, cameraList)
            } catch (e: Exception) {
                // If copying throws, the result still carries the route and the response, but with
                // an empty camera list.
                CacheableTripPlannerCameras(linkedRoute, algoApiResponse, listOf())
            }
        }
    }
}
