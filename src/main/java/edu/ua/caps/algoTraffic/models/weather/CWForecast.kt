/*
 * Holds a location's forecast as read by Gson: where it applies (city, state, warning area, zones,
 * radar station, time zone) plus a single CWForecastPeriod giving the current conditions.
 */
package edu.ua.caps.algoTraffic.models.weather

import com.google.gson.annotations.SerializedName

import edu.ua.caps.algoTraffic.models.weather.enums.CWAreaAbbreviation
import edu.ua.caps.algoTraffic.models.weather.enums.CWFeaturePropertiesType

/**
 * Every field is nullable, so callers must handle any of them being absent; zones and timeZone
 * stay plain strings with no parsing here.
 */
data class CWForecast(
    @SerializedName("city"                 ) val city                 : String?,
    @SerializedName("state"                ) val state                : CWAreaAbbreviation?,
    @SerializedName("countyWarningArea"    ) val countyWarningArea    : String?,
    @SerializedName("zones"                ) val zones                : List<String>?,
    @SerializedName("radarStation"         ) val radarStation         : String?,
    @SerializedName("timeZone"             ) val timeZone             : String?,
    @SerializedName("currentConditions"    ) val currentConditions    : CWForecastPeriod?,
    @SerializedName("type"                 ) val type                 : CWFeaturePropertiesType?
)
