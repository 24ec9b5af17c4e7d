/*
 * Holds one day of a forecast as a Gson-mapped data class: a span from startTime to endTime with a
 * minimum and maximum temperature, a precipitation chance and wind speed and direction. The
 * finer-grained CWForecastPeriod entries for that day sit in the optional periods list, so a
 * reader goes from the daily summary down to its periods. Each @SerializedName key equals its
 * property name, so renaming a Kotlin property keeps the JSON key it maps to.
 */
package edu.ua.caps.algoTraffic.models.weather

import com.google.gson.annotations.SerializedName

import edu.ua.caps.algoTraffic.models.weather.enums.CWDirection
import edu.ua.caps.algoTraffic.models.weather.enums.CWUnit
import edu.ua.caps.algoTraffic.models.weather.enums.CWWeatherConditionIcon

import kotlinx.datetime.Instant

/**
 * The numbers carry no unit themselves: read both temperatures with temperatureUnit,
 * probabilityOfPrecipitation with probabilityOfPrecipitationUnit and windSpeed with windSpeedUnit,
 * and a null unit leaves that number's scale unstated. Unlike name, shortName and both times are
 * declared non-null.
 */
data class CWDailyForecastPeriod(
    @SerializedName("name"                       ) val name                       : String?                   ,
    @SerializedName("shortName"                  ) val shortName                  : String                    ,
    @SerializedName("startTime"                  ) val startTime                  : Instant                      ,
    @SerializedName("endTime"                    ) val endTime                    : Instant                      ,
    @SerializedName("conditionIcon"              ) val conditionIcon              : CWWeatherConditionIcon?   ,
    @SerializedName("minTemperature"             ) val minTemperature             : Int                       ,
    @SerializedName("maxTemperature"             ) val maxTemperature             : Int                       ,
    @SerializedName("temperatureUnit"            ) val temperatureUnit            : CWUnit?             ,
    @SerializedName("probabilityOfPrecipitation" ) val probabilityOfPrecipitation : Int                       ,
    @SerializedName("probabilityOfPrecipitationUnit" ) val probabilityOfPrecipitationUnit : CWUnit?,
    @SerializedName("windSpeed"                  ) val windSpeed                  : Int                       ,
    @SerializedName("windSpeedUnit"              ) val windSpeedUnit              : CWUnit?              ,
    @SerializedName("windDirection"              ) val windDirection              : CWDirection?        ,
    @SerializedName("periods"                    ) val periods                    : List<CWForecastPeriod>?

)
