/*
 * Exposes the view model's weather alert lookup by string id as a suspend function value that
 * returns its nullable API response.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.map

import edu.ua.caps.algoTraffic.models.local.AlgoApiResponse
import edu.ua.caps.algoTraffic.models.weather.CWAlert

class WeatherAlertFunction(private val model: MapViewModel) :
    suspend (String) -> AlgoApiResponse<CWAlert?>? {
    override suspend operator fun invoke(weatherAlertId: String): AlgoApiResponse<CWAlert?>? {
        return model.getWeatherAlert(id = weatherAlertId)
    }
}
