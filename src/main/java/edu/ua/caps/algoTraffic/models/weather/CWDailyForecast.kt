/*
 * Models a daily forecast read through Gson names: a list of day periods, location metadata such
 * as city, state, zones, radar station and time zone, and the current conditions as one period.
 */
package edu.ua.caps.algoTraffic.models.weather

import com.google.gson.annotations.SerializedName
import edu.ua.caps.algoTraffic.models.weather.enums.CWAreaAbbreviation
import edu.ua.caps.algoTraffic.models.weather.enums.CWFeaturePropertiesType

/**
 * Every field is nullable, so a missing JSON key leaves it null and callers must check each one.
 */
data class CWDailyForecast(
    @SerializedName("dayForecasts")
    val dayForecasts: List<CWDailyForecastPeriod>?,
    @SerializedName("city")
    val city: String?,
    @SerializedName("state")
    val state: CWAreaAbbreviation?,
    @SerializedName("countyWarningArea")
    val countyWarningArea: String?,
    @SerializedName("zones")
    val zones: List<String>?,
    @SerializedName("radarStation")
    val radarStation: String?,
    @SerializedName("timeZone")
    val timeZone: String?,
    @SerializedName("currentConditions")
    val currentConditions: CWForecastPeriod?,
    @SerializedName("type")
    val type: CWFeaturePropertiesType?
) {
}
