/*
 * Exposes the view model's nearby-camera lookup for a traffic event id as a suspend function value
 * that may return null.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.map

import edu.ua.caps.algoTraffic.models.video.ATVideoboard

class TrafficEventNearbyCamerasFunction(private val model: MapViewModel) :
    suspend (Long) -> ATVideoboard? {
    override suspend operator fun invoke(trafficEventId: Long): ATVideoboard? {
        return model.getTrafficEventNearbyCameras(id = trafficEventId)
    }
}
