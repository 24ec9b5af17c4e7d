package edu.ua.caps.algoTraffic.network.algoservice

import edu.ua.caps.algoTraffic.models.aldot.ATAldotMessage
import edu.ua.caps.algoTraffic.models.alea.ATAleaAlert
import edu.ua.caps.algoTraffic.models.alea.enums.ATAleaAlertType
import edu.ua.caps.algoTraffic.models.legacy.ATLegacyDatasource
import edu.ua.caps.algoTraffic.models.local.AlgoApiResponse
import edu.ua.caps.algoTraffic.models.location.ATGeocode
import edu.ua.caps.algoTraffic.models.route.ATRouteRequest
import edu.ua.caps.algoTraffic.models.traffic.ATTrafficEvent
import edu.ua.caps.algoTraffic.models.traffic.enums.ATEventType
import edu.ua.caps.algoTraffic.models.traffic.enums.ATRegion
import edu.ua.caps.algoTraffic.models.traffic.enums.ATSeverity
import edu.ua.caps.algoTraffic.models.user.AAUserAuthorizationProfile
import edu.ua.caps.algoTraffic.models.video.ATCamera
import edu.ua.caps.algoTraffic.models.video.ATVideoboard
import edu.ua.caps.algoTraffic.models.weather.CWAlert
import edu.ua.caps.algoTraffic.models.weather.enums.CWAlertCategoryGroup
import edu.ua.caps.algoTraffic.models.weather.enums.CWAreaAbbreviation
import edu.ua.caps.algoTraffic.models.weather.enums.CWSeverity

import io.github.dellisd.spatialk.geojson.FeatureCollection
import io.ktor.client.HttpClient
import io.ktor.client.engine.android.Android
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging

@Suppress("unused")
interface AlgoService {

    /**
     * Creates the default client instance using common configuration settings
     */
    companion object {
        /**
         * Each call builds a new HttpClient with its own engine and logging setup, so share the
         * returned service instead of calling this for every request.
         */
        fun create(): AlgoService {
            // Because the client is passed in, AlgoServiceImpl can be given a differently
            // configured HttpClient without changing this factory.
            return AlgoServiceImpl(
                client = HttpClient(Android) {
                    // These settings apply to the Android engine, which sends requests through
                    // HttpURLConnection.
                    engine {
                        // The value is in milliseconds, so 100_000 allows 100 seconds to establish
                        // a connection before the request fails.
                        connectTimeout = 100_000
                        // Also in milliseconds: a read may wait up to 100 seconds between received
                        // data before timing out, which is separate from the connect limit above.
                        socketTimeout = 100_000
                    }
                    // Logging is installed on every client this factory builds.
                    install(Logging) {
                        // This custom logger replaces Ktor's default one, so output goes to
                        // standard output and not to any logging framework.
                        this.logger = object: Logger {
                            override fun log(message: String) {
                                // The "!!!" prefix sets these lines apart from other standard
                                // output. On Android, standard output appears in logcat.
                                println("!!!${message}")
                            }
                        }
                        // INFO logs the request and response lines only, with no headers and
                        // no bodies, so header values such as a token are not printed.
                        this.level = LogLevel.INFO
                    }
                }
            )
        }
    }

    /**
     * Returns the authorized user profile for the given access token.
     */
    suspend fun getUserProfile(
        accessToken: String,
    ): AAUserAuthorizationProfile?

    /**
     * The defaulted previousAlgoApiResponse comes first. A caller who omits it must pass id by
     * name, as in getRoutesById(id = "r1"). This applies to every method here that has a required
     * parameter after it.
     */
    suspend fun getRoutesById(
        previousAlgoApiResponse: AlgoApiResponse<FeatureCollection?>? = null,

        id: String,
    ): AlgoApiResponse<FeatureCollection?>

    /**
     * Like every camera and videoboard call in this interface, this one takes an optional
     * accessToken, which defaults to null. The route geometry and traffic event calls take no
     * token.
     */
    suspend fun getRoutesCameras(
        previousAlgoApiResponse: AlgoApiResponse<List<ATCamera>?>? = null,
        accessToken: String? = null,

        id: String,
    ): AlgoApiResponse<List<ATCamera>?>

    /**
     * This is the FeatureCollection form of getRoutesCameras and takes the same id and token.
     */
    suspend fun getRoutesCamerasLayer(
        previousAlgoApiResponse: AlgoApiResponse<FeatureCollection?>? = null,
        accessToken: String? = null,

        id: String,
    ): AlgoApiResponse<FeatureCollection?>

    /**
     * This call returns a single Feature, while getRoutesTrafficEventsLayer returns a
     * FeatureCollection for the same id. Keep the two return types distinct.
     */
    suspend fun getRoutesTrafficEvents(
        previousAlgoApiResponse: AlgoApiResponse<io.github.dellisd.spatialk.geojson.Feature?>? = null,

        id: String,
    ): AlgoApiResponse<io.github.dellisd.spatialk.geojson.Feature?>

    /**
     * This is the collection counterpart of getRoutesTrafficEvents. It takes only an id, with no
     * token or paging.
     */
    suspend fun getRoutesTrafficEventsLayer(
        previousAlgoApiResponse: AlgoApiResponse<FeatureCollection?>? = null,

        id: String,
    ): AlgoApiResponse<FeatureCollection?>

    /**
     * This returns one ATVideoboard object for the route, not a list. The id is a String, while
     * the traffic event variants take a Long id.
     */
    suspend fun getRoutesVideoboard(
        previousAlgoApiResponse: AlgoApiResponse<ATVideoboard?>? = null,
        accessToken: String? = null,

        id: String,
    ): AlgoApiResponse<ATVideoboard?>

    /**
     * Returns all ALDOT digital message signs
     */
    suspend fun getAldotMessages(
        previousAlgoApiResponse: AlgoApiResponse<List<ATAldotMessage>?>? = null,

        search: String? = null,
        skip: Int? = null,
        take: Int? = null,
        showExpired: Boolean? = null,
    ): AlgoApiResponse<List<ATAldotMessage>?>

    /**
     * Returns all ALEA alert records
     */
    suspend fun getAleaAlerts(
        previousAlgoApiResponse: AlgoApiResponse<List<ATAleaAlert>?>? = null,

        search: String? = null,
        type: List<ATAleaAlertType>? = null,
        skip: Int? = null,
        take: Int? = null,
    ): AlgoApiResponse<List<ATAleaAlert>?>

    /**
     * Returns cameras at the requested latitude and longitude, including cameras within the
     * requested radius, optionally filtered by city, county, place and region.
     */
    suspend fun getCameras(
        previousAlgoApiResponse: AlgoApiResponse<List<ATCamera>?>? = null,
        accessToken: String? = null,

        latitude: Double? = null,
        longitude: Double? = null,
        radius: Double? = null,
        city: String? = null,
        county: String? = null,
        place: String? = null,
        region: List<ATRegion>? = null,
        skip: Int? = null,
        take: Int? = null,
    ): AlgoApiResponse<List<ATCamera>?>

    /**
     * Returns a feature set of traffic camera points that are
     * within the specified geography
     */
    suspend fun getCamerasLayer(
        previousAlgoApiResponse: AlgoApiResponse<FeatureCollection?>? = null,
        accessToken: String? = null,

        latitude: Double? = null,
        longitude: Double? = null,
        radius: Double? = null,
        city: String? = null,
        county: String? = null,
        place: String? = null,
        region: List<ATRegion>? = null,
        skip: Int? = null,
        take: Int? = null,
    ): AlgoApiResponse<FeatureCollection?>

    /**
     * Returns data from all sources of traffic data in all regions
     * covered by ALGO. List can be optionally filtered by region
     */
    suspend fun getDatasources(
        previousAlgoApiResponse: AlgoApiResponse<List<ATLegacyDatasource>?>? = null,

        region: ATRegion? = null,
        skip: Int? = null,
        take: Int? = null,
    ): AlgoApiResponse<List<ATLegacyDatasource>?>

    /**
     * Returns a feature set of all ferry entries.
     */
    suspend fun getFerriesLayer(
        previousAlgoApiResponse: AlgoApiResponse<FeatureCollection?>? = null,
    ): AlgoApiResponse<FeatureCollection?>

    /**
     * Returns geocoded locations matching the query, optionally near
     * the reference latitude and longitude.
     */
    suspend fun getLocations(
        previousAlgoApiResponse: AlgoApiResponse<List<ATGeocode>?>? = null,

        query: String,
        referenceLatitude: Double? = null,
        referenceLongitude: Double? = null,
    ): AlgoApiResponse<List<ATGeocode>?>

    /**
     * Returns a feature set of geocoded locations matching the query, optionally near
     * the reference latitude and longitude.
     */
    suspend fun getLocationsLayer(
        previousAlgoApiResponse: AlgoApiResponse<FeatureCollection?>? = null,

        query: String,
        referenceLatitude: Double? = null,
        referenceLongitude: Double? = null,
    ): AlgoApiResponse<FeatureCollection?>

    /**
     * Returns a feature set of VMS locations that are within the specified geography
     */
    suspend fun getMessageSignsLayer(
        previousAlgoApiResponse: AlgoApiResponse<FeatureCollection?>? = null,

        latitude: Double? = null,
        longitude: Double? = null,
        radius: Double? = null,
        city: String? = null,
        county: String? = null,
        place: String? = null,
        region: List<ATRegion>? = null,
        skip: Int? = null,
        take: Int? = null,
    ): AlgoApiResponse<FeatureCollection?>

    /**
     * Calculates a route
     */
    suspend fun postRoutes(
        routeRequest: ATRouteRequest
    ): AlgoApiResponse<FeatureCollection?>? = null

    /**
     * Returns cameras within a given radius to a traffic event.
     */
    suspend fun getTrafficEventsCameras(
        previousAlgoApiResponse: AlgoApiResponse<List<ATCamera>?>? = null,
        accessToken: String? = null,

        id: Long,
        radius: Double? = null,
    ): AlgoApiResponse<List<ATCamera>?>

    /**
     * Returns a feature set of cameras within a given radius to a traffic event.
     */
    suspend fun getTrafficEventsCamerasLayer(
        previousAlgoApiResponse: AlgoApiResponse<FeatureCollection?>? = null,
        accessToken: String? = null,

        id: Long,
        radius: Double? = null,
    ): AlgoApiResponse<FeatureCollection?>

    /**
     * Returns all reportable events (incidents) occurring on the road network
     * in the optional latitude and longitude radius.
     */
    suspend fun getTrafficEvents(
        previousAlgoApiResponse: AlgoApiResponse<List<ATTrafficEvent>?>? = null,

        latitude: Double? = null,
        longitude: Double? = null,
        radius: Double? = null,
        city: String? = null,
        county: String? = null,
        place: String? = null,
        region: List<ATRegion>? = null,
        severity: List<ATSeverity>? = null,
        type: List<ATEventType>? = null,
        skip: Int? = null,
        take: Int? = null,
    ): AlgoApiResponse<List<ATTrafficEvent>?>

    /**
     * Returns a feature set of all reportable events (incidents) occurring on the road network
     * in the optional latitude and longitude radius.
     */
    suspend fun getTrafficEventsLayer(
        previousAlgoApiResponse: AlgoApiResponse<FeatureCollection?>? = null,

        latitude: Double? = null,
        longitude: Double? = null,
        radius: Double? = null,
        city: String? = null,
        county: String? = null,
        place: String? = null,
        region: List<ATRegion>? = null,
        severity: List<ATSeverity>? = null,
        type: List<ATEventType>? = null,
        skip: Int? = null,
        take: Int? = null,
    ): AlgoApiResponse<FeatureCollection?>

    /**
     * Returns digital infrastructure within a given radius to a traffic event.
     */
    suspend fun getTrafficEventsVideoboard(
        previousAlgoApiResponse: AlgoApiResponse<ATVideoboard?>? = null,
        accessToken: String? = null,

        id: Long,
        radius: Double? = null,
    ): AlgoApiResponse<ATVideoboard?>

    /**
     * Returns a feature set of all Traveler Information Systems
     */
    suspend fun getTravelerInformationSystems(
        previousAlgoApiResponse: AlgoApiResponse<FeatureCollection?>? = null,
    ): AlgoApiResponse<FeatureCollection?>

    /**
     * Returns the weather alert with the given id.
     */
    suspend fun getWeatherAlertById(
        previousAlgoApiResponse: AlgoApiResponse<CWAlert?>? = null,

        id: String,
    ): AlgoApiResponse<CWAlert?>

    /**
     * Returns a list of cameras within the specified alert radius and/or affected zones.
     */
    suspend fun getWeatherAlertCameras(
        previousAlgoApiResponse: AlgoApiResponse<List<ATCamera>?>? = null,
        accessToken: String? = null,

        id: String,
    ): AlgoApiResponse<List<ATCamera>?>

    /**
     * Returns a feature set of cameras within the specified alert radius and/or affected zones.
     */
    suspend fun getWeatherAlertCamerasLayer(
        previousAlgoApiResponse: AlgoApiResponse<FeatureCollection?>? = null,
        accessToken: String? = null,

        id: String,
    ): AlgoApiResponse<FeatureCollection?>

    /**
     * Returns a feature set of all weather alert geometries that are
     * within the supplied geographic region and within the defined severities.
     */
    suspend fun getWeatherAlertLayer(
        previousAlgoApiResponse: AlgoApiResponse<FeatureCollection?>? = null,

        latitude: Double? = null,
        longitude: Double? = null,
        radius: Double? = null,
        area: List<CWAreaAbbreviation>? = null,
        zone: List<String>? = null,
        severity: List<CWSeverity>? = null,
        group: List<CWAlertCategoryGroup>? = null,
        skip: Int? = null,
        take: Int? = null,
        includeGeometry: Boolean? = null,
    ): AlgoApiResponse<FeatureCollection?>

    /**
     * Returns a list of digital infrastructure within the specified alert radius and/or affected zones.
     */
    suspend fun getWeatherAlertVideoboard(
        previousAlgoApiResponse: AlgoApiResponse<ATVideoboard?>? = null,
        accessToken: String? = null,

        id: String,
    ): AlgoApiResponse<ATVideoboard?>

    /**
     * Returns a list of alert records that are within the supplied geographic region
     * and within the defined severities.
     */
    suspend fun getWeatherAlertsActive(
        previousAlgoApiResponse: AlgoApiResponse<List<CWAlert>?>? = null,

        latitude: Double? = null,
        longitude: Double? = null,
        radius: Double? = null,
        area: List<CWAreaAbbreviation>? = null,
        zone: List<String>? = null,
        severity: List<CWSeverity>? = null,
        group: List<CWAlertCategoryGroup>? = null,
        skip: Int? = null,
        take: Int? = null,
        includeGeometry: Boolean? = null,
    ): AlgoApiResponse<List<CWAlert>?>

    /**
     * <summary>
     * Gets a list of weather alert cameras in the provided zone.
     * </summary>
     */
    suspend fun getZoneCameras(
        previousAlgoApiResponse: AlgoApiResponse<List<ATCamera>?>? = null,
        accessToken: String? = null,

        zone: String,
    ): AlgoApiResponse<List<ATCamera>?>

    /**
     * <summary>
     * Gets a feature set of weather alert cameras in the provided zone.
     * </summary>
     */
    suspend fun getZoneCamerasLayer(
        previousAlgoApiResponse: AlgoApiResponse<FeatureCollection?>? = null,
        accessToken: String? = null,

        zone: String,
    ): AlgoApiResponse<FeatureCollection?>

    /**
     * <summary>
     * Gets a list of weather alert digital infrastructure in the provided zone.
     * </summary>
     */
    suspend fun getZoneVideoboard(
        previousAlgoApiResponse: AlgoApiResponse<ATVideoboard?>? = null,
        accessToken: String? = null,

        zone: String,
    ): AlgoApiResponse<ATVideoboard?>

    /**
     * This call filters only by name, city, county and place, paged with skip and take. Unlike the
     * other layer calls, it accepts no latitude, longitude, radius or region. Every filter
     * defaults to null.
     */
    suspend fun getStateFacilities(
        // Action
        previousAlgoApiResponse: AlgoApiResponse<FeatureCollection?>? = null,

        // Parameters
        name: String? = null,
        city: String? = null,
        county: String? = null,
        place: String? = null,
        skip: Int? = null,
        take: Int? = null,
    ): AlgoApiResponse<FeatureCollection?>
}
