package edu.ua.caps.algoTraffic.network.serviceroutes

object ServiceRoutes {
    /**
     * Every route is BASE_URL/API_VERSION/resource, so changing API_VERSION moves all endpoints
     * together; CAMERAS resolves to BASE_URL followed by "/v3/Cameras".
     */
    private const val API_VERSION = "v3"
    private const val BASE_URL = "https://backend.example"
    const val ALDOT_MESSAGES = "$BASE_URL/$API_VERSION/AldotMessages"
    const val ALEA_ALERTS = "$BASE_URL/$API_VERSION/AleaAlerts"
    const val CAMERAS = "$BASE_URL/$API_VERSION/Cameras"
    /**
     * Nested paths extend their parent resource's path.
     */
    const val CAMERAS_LAYER = "$BASE_URL/$API_VERSION/Cameras/Layer"
    const val DATASOURCES = "$BASE_URL/$API_VERSION/Datasources"
    const val FERRIES = "$BASE_URL/$API_VERSION/Ferries"
    const val LOCATIONS = "$BASE_URL/$API_VERSION/Locations"
    const val MESSAGE_SIGNS = "$BASE_URL/$API_VERSION/MessageSigns"
    const val ROUTES = "$BASE_URL/$API_VERSION/Routes"
    /**
     * The constant name differs from its path segment, which is "Facilities".
     */
    const val STATE_FACILITIES = "$BASE_URL/$API_VERSION/Facilities"
    const val TRAFFIC_EVENTS = "$BASE_URL/$API_VERSION/TrafficEvents"
    const val TRAVELER_INFORMATION_SYSTEMS = "$BASE_URL/$API_VERSION/TravelerInformationSystems"
    const val USER_PROFILES = "$BASE_URL/$API_VERSION/Users/Profiles"
    const val WEATHER_ALERT = "$BASE_URL/$API_VERSION/WeatherAlerts"
    const val WEATHER_ALERT_ACTIVE = "$BASE_URL/$API_VERSION/WeatherAlerts/Active"
    const val WEATHER_ALERT_LAYER = "$BASE_URL/$API_VERSION/WeatherAlerts/Layer"
    const val ZONE = "$BASE_URL/$API_VERSION/Zones"
}
