/*
 * Carries one forecast period as an immutable value, pairing each Int reading with its own
 * nullable CWUnit and bounding the period by two kotlinx.datetime Instants.
 */
package edu.ua.caps.algoTraffic.models.weather

import edu.ua.caps.algoTraffic.models.weather.enums.CWDirection
import edu.ua.caps.algoTraffic.models.weather.enums.CWForecastPeriodType
import edu.ua.caps.algoTraffic.models.weather.enums.CWUnit
import edu.ua.caps.algoTraffic.models.weather.enums.CWWeatherConditionIcon

import kotlinx.datetime.Instant

/**
 * As a data class, equals, hashCode and copy cover all fourteen properties, units included.
 */
@Suppress("unused")
data class CWForecastPeriod(
    val forecastType: CWForecastPeriodType?,
    val conditionIcon: CWWeatherConditionIcon?,
    val isDayTime: Boolean,
    val temperature: Int,
    val temperatureUnit: CWUnit?,
    val probabilityOfPrecipitation: Int,
    val probabilityOfPrecipitationUnit: CWUnit?,
    val windSpeed: Int,
    val windSpeedUnit: CWUnit?,
    val windDirection: CWDirection?,
    val shortForecast: String?,
    val detailedForecast: String?,
    val startTime: Instant,
    val endTime: Instant
)
