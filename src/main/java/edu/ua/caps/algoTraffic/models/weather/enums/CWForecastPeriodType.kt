/*
 * Marks a period as current, hourly or daily; with no fallback, Gson turns unmatched strings into
 * null, which the nullable forecastType accepts.
 */
package edu.ua.caps.algoTraffic.models.weather.enums

import com.google.gson.annotations.SerializedName

@Suppress("unused")
enum class CWForecastPeriodType {
    @SerializedName("Current")
    Current,

    @SerializedName("Hourly")
    Hourly,

    @SerializedName("Daily")
    Daily
}
