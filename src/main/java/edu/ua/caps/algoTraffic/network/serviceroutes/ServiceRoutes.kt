/*
 * Builds the full backend endpoint URLs, each joining the base host, the version segment and a
 * resource path. Every value is computed once, when the object is first accessed, so the system
 * property has to be set before any route is read.
 */
package edu.ua.caps.algoTraffic.network.serviceroutes

object ServiceRoutes {
    /**
     * This is the version segment shared by all routes, so changing it moves every endpoint below
     * at once.
     */
    private const val API_VERSION = "v3"
    /**
     * The default host, unless the system property algotraffic.apiBaseUrl names another one (runs and
     * tests point it at the stand-in on this machine).
     */
    private val BASE_URL = System.getProperty("algotraffic.apiBaseUrl") ?: "https://backend.example"
    val ALDOT_MESSAGES = "$BASE_URL/$API_VERSION/AldotMessages"
    val ALEA_ALERTS = "$BASE_URL/$API_VERSION/AleaAlerts"
    val CAMERAS = "$BASE_URL/$API_VERSION/Cameras"
    /**
     * Sub-resources extend their parent path, and every join adds its own slash, so a base URL
     * that ends in a slash would give a double slash.
     */
    val CAMERAS_LAYER = "$BASE_URL/$API_VERSION/Cameras/Layer"
    val DATASOURCES = "$BASE_URL/$API_VERSION/Datasources"
    val FERRIES = "$BASE_URL/$API_VERSION/Ferries"
    val LOCATIONS = "$BASE_URL/$API_VERSION/Locations"
    val MESSAGE_SIGNS = "$BASE_URL/$API_VERSION/MessageSigns"
    val ROUTES = "$BASE_URL/$API_VERSION/Routes"
    val STATE_FACILITIES = "$BASE_URL/$API_VERSION/Facilities"
    val TRAFFIC_EVENTS = "$BASE_URL/$API_VERSION/TrafficEvents"
    val TRAVELER_INFORMATION_SYSTEMS = "$BASE_URL/$API_VERSION/TravelerInformationSystems"
    val USER_PROFILES = "$BASE_URL/$API_VERSION/Users/Profiles"
    val WEATHER_ALERT = "$BASE_URL/$API_VERSION/WeatherAlerts"
    val WEATHER_ALERT_ACTIVE = "$BASE_URL/$API_VERSION/WeatherAlerts/Active"
    val WEATHER_ALERT_LAYER = "$BASE_URL/$API_VERSION/WeatherAlerts/Layer"
    val ZONE = "$BASE_URL/$API_VERSION/Zones"
}
