/*
 * Lists the weather condition icons a weather payload can name, one constant per icon string. Gson
 * reads each value through its @SerializedName string, which here always equals the constant's own
 * name. Jackson matches constant names directly and falls back to Unknown when it meets an
 * unlisted string.
 */
package edu.ua.caps.algoTraffic.models.weather.enums

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue
import com.google.gson.annotations.SerializedName

enum class CWWeatherConditionIcon {
    @SerializedName("MostlyCloudy")
    MostlyCloudy,
    @SerializedName("Fair")
    Fair,
    @SerializedName("FewClouds")
    FewClouds,
    @SerializedName("PartlyCloudy")
    PartlyCloudy,
    @SerializedName("Overcast")
    Overcast,
    @SerializedName("Fog")
    Fog,
    @SerializedName("Smoke")
    Smoke,
    @SerializedName("FreezingRain")
    FreezingRain,
    @SerializedName("IcePellet")
    IcePellet,
    @SerializedName("FreezingRainSnow")
    FreezingRainSnow,
    @SerializedName("RainIcePellet")
    RainIcePellet,
    @SerializedName("RainSnow")
    RainSnow,
    @SerializedName("RainShower")
    RainShower,
    @SerializedName("Thunderstorm")
    Thunderstorm,
    @SerializedName("Snow")
    Snow,
    @SerializedName("Windy")
    Windy,
    @SerializedName("ShowersInVicinity")
    ShowersInVicinity,
    @SerializedName("FreezingRainRain")
    FreezingRainRain,
    @SerializedName("ThunderstormsInVicinity")
    ThunderstormsInVicinity,
    @SerializedName("LightRain")
    LightRain,
    @SerializedName("Rain")
    Rain,
    @SerializedName("FunnelCloud")
    FunnelCloud,
    @SerializedName("Dust")
    Dust,
    @SerializedName("Haze")
    Haze,
    @SerializedName("Tornado")
    Tornado,
    @SerializedName("TropicalStorm")
    TropicalStorm,
    @SerializedName("Hurricane")
    Hurricane,
    @SerializedName("Hot")
    Hot,
    @SerializedName("Blizzard")
    Blizzard,
    /**
     * Jackson uses this fallback only when the reader enables
     * READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE. Gson gives null for an unlisted string, and
     * maps to Unknown only from the literal "Unknown".
     */
    @JsonEnumDefaultValue
    Unknown
}
