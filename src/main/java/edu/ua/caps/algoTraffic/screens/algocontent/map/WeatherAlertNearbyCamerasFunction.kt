/*
 * Exposes the view model's nearby-camera lookup for a weather alert id as a suspend function
 * value. The result may be null.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.map

import edu.ua.caps.algoTraffic.models.video.ATVideoboard

class WeatherAlertNearbyCamerasFunction(private val model: MapViewModel) :
    suspend (String) -> ATVideoboard? {
    override suspend operator fun invoke(weatherAlertId: String): ATVideoboard? {
        return model.getWeatherAlertNearbyCameras(id = weatherAlertId)
    }
}
