/*
 * Wraps the view model's nearby-camera lookup for a weather alert id as a suspend function value
 * with a nullable videoboard result.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.map

import edu.ua.caps.algoTraffic.models.video.ATVideoboard

class WeatherAlertNearbyCamerasFunction7(private val model: MapViewModel) :
    suspend (String) -> ATVideoboard? {
    override suspend operator fun invoke(weatherAlertId: String): ATVideoboard? {
        return model.getWeatherAlertNearbyCameras(id = weatherAlertId)
    }
}
