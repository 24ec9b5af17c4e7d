/*
 * Exposes the view model's nearby-camera lookup for a weather zone alert id as a suspend function
 * value that may return null.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.map

import edu.ua.caps.algoTraffic.models.video.ATVideoboard

class WeatherZoneAlertNearbyCamerasFunction(private val model: MapViewModel) :
    suspend (String) -> ATVideoboard? {
    override suspend operator fun invoke(weatherZoneAlertId: String): ATVideoboard? {
        return model.getWeatherZoneAlertNearbyCameras(id = weatherZoneAlertId)
    }
}
