/*
 * Fetches AlgoTraffic data over an injected Ktor HttpClient and avoids downloading unchanged data.
 * Every public getter except postRoutes and getUserProfile follows one decision. With no previous
 * response, or one whose checksum is null, it issues a GET. Otherwise it sends a HEAD with the
 * same URL, headers and query, and returns the caller's previous AlgoApiResponse untouched when
 * the server's x-checksum header equals the stored one. GET helpers read the body as text, parse
 * it with Gson or spatialk's FeatureCollection.fromJson, and wrap it with the checksum, total
 * count and status; a parse failure yields a null body. The caller, not this class, holds the
 * previous response.
 */
package edu.ua.caps.algoTraffic.network.algoservice

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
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
import edu.ua.caps.algoTraffic.network.serviceroutes.ServiceRoutes
import edu.ua.caps.algoTraffic.utilities.toJson
import io.github.dellisd.spatialk.geojson.Feature
import io.github.dellisd.spatialk.geojson.FeatureCollection
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.get
import io.ktor.client.request.head
import io.ktor.client.request.header
import io.ktor.client.request.headers
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.prepareRequest
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import javax.inject.Inject
import kotlinx.datetime.Instant

/**
 * Lets a caller name the result type once, as in gson.fromJson<List<ATCamera>>(text). The reified
 * T fills an anonymous TypeToken subclass, so Gson sees the full List<ATCamera> type and builds
 * ATCamera elements instead of generic maps.
 */
inline fun <reified T> Gson.fromJson(json: String): T =
    fromJson(json, object : TypeToken<T>() {}.type)

/**
 * Builds a new Gson on every call with InstantDateDeserializer registered for kotlinx Instant. The
 * getters that parse with a bare Gson() get no such adapter.
 */
private fun instantTypeAdapterGson(): Gson = GsonBuilder()
    .registerTypeAdapter(Instant::class.java, InstantDateDeserializer())
    .create()

/**
 * Wraps the AlgoTraffic API with conditional fetching: a HEAD request compares the server's
 * checksum header with the one kept from an earlier response, and the full GET runs only when they
 * differ.
 */
class AlgoServiceImpl @Inject constructor(
    private val client: HttpClient
) : AlgoService {

    // Name of the response header that carries the server's checksum for the requested data. Each
    // GET helper copies it into AlgoApiResponse, and each HEAD helper compares it with the value
    // the caller kept from that earlier GET.
    private val CHECKSUM_HEADER = "x-checksum"
    // The GET helpers copy this header as raw text into AlgoApiResponse.totalCount; nothing in
    // this class parses it or uses it to decide whether to refetch.
    private val TOTAL_COUNT_HEADER = "x-total-count"


    /**
     * Retrieves Alea Alerts, reusing previousAlgoApiResponse when the server checksum still matches it
     */
    override suspend fun getAleaAlerts(
        previousAlgoApiResponse: AlgoApiResponse<List<ATAleaAlert>?>?,
        search: String?,
        type: List<ATAleaAlertType>?,
        skip: Int?,
        take: Int?
    ): AlgoApiResponse<List<ATAleaAlert>?> {

        // Fills in the Accept header, the url and the query parameters shared by the Head and Get calls
        fun aleaAlertsBuildRequest(
            builder: HttpRequestBuilder,
            search: String?,
            type: List<ATAleaAlertType>?,
            skip: Int?,
            take: Int?
        ) {
            // The HEAD and the GET both come from this one builder, so they share URL, Accept
            // header and query. A parameter added to only one path would make the HEAD checksum
            // describe different data than the cached GET.
            builder.header(HttpHeaders.Accept, "application/json")
            builder.url(ServiceRoutes.ALEA_ALERTS)
            // A null argument is left out of the query entirely rather than sent empty.
            if (search != null) {
                builder.parameter("search", search)
            }
            if (type != null) {
                // Repeats the type key once per element, so two types give type=X&type=Y; an empty
                // list adds nothing, exactly like null.
                for (alertType in type) {
                    builder.parameter("type", alertType)
                }
            }
            // skip and take are part of the query, so a stored checksum only means something when
            // compared by a HEAD sent with the same skip and take.
            if (skip != null) {
                builder.parameter("skip", skip)
            }
            if (take != null) {
                builder.parameter("take", take)
            }
        }

        // Returns true when the server checksum equals the given one
        suspend fun aleaAlertsHeadCall(
            search: String?,
            type: List<ATAleaAlertType>?,
            skip: Int?,
            take: Int?,
            checksum: String
        ): Boolean {
            // A new builder per request. The shared setup runs first and the method is set
            // afterwards, so the same configuration becomes a HEAD here and a GET in
            // aleaAlertsGetCall.
            val builder = HttpRequestBuilder()
            aleaAlertsBuildRequest(builder, search, type, skip, take)
            builder.method = HttpMethod.Head
            // Sends the HEAD; no body comes back, so only the headers are read.
            val response = HttpStatement(builder, client).execute()
            val responseChecksum = try {
                response.headers[CHECKSUM_HEADER]
            } catch (e: Exception) {
                null
            }
            // Requires the header to be present and equal. A stored "abc" with header "abc" gives
            // true; a header of "abd" or no header gives false, which sends the caller on to a
            // GET.
            return responseChecksum != null && responseChecksum == checksum
        }

        suspend fun aleaAlertsGetCall(
            search: String?,
            type: List<ATAleaAlertType>?,
            skip: Int?,
            take: Int?
        ): AlgoApiResponse<List<ATAleaAlert>?> {
            // Builds the same request as the HEAD but with GET, so the checksum it returns can be
            // compared by later HEAD calls.
            val builder = HttpRequestBuilder()
            aleaAlertsBuildRequest(builder, search, type, skip, take)
            builder.method = HttpMethod.Get
            val response = HttpStatement(builder, client).execute()
            // The body is read as text before parsing, so a parse failure can be caught below
            // while the headers and status are still returned.
            val body = response.body<String>()
            val alerts = try {
                // Uses the Instant-aware Gson. Any element that fails to map, including a date
                // string Instant.parse rejects, makes the whole list null rather than dropping
                // just that element.
                instantTypeAdapterGson().fromJson<List<ATAleaAlert>>(
                    body,
                    object : TypeToken<List<ATAleaAlert>>() {}.type
                )
            } catch (e: Exception) {
                null
            }
            // The fresh checksum stored here is what the caller later passes back inside
            // previousAlgoApiResponse to enable the HEAD shortcut. A response with no checksum
            // header leaves it null.
            return AlgoApiResponse(
                response.headers[CHECKSUM_HEADER],
                response.headers[TOTAL_COUNT_HEADER],
                response.status,
                alerts
            )
        }

        // Check if this is the first call...
        if (previousAlgoApiResponse == null) {
            // No checksum exists yet, so a HEAD would have nothing to compare against; the GET
            // result supplies the checksum for the next call.
            return aleaAlertsGetCall(
                search = search,
                type = type,
                skip = skip,
                take = take
            )
        }

        // Otherwise, proceed with the chain steps
        val checksum = previousAlgoApiResponse.checksum
        // A previous response whose checksum is null skips the HEAD entirely and drops to the GET
        // below.
        if (checksum != null) {
            // Execute the Head call to check for a Checksum match
            if (aleaAlertsHeadCall(
                    search = search,
                    type = type,
                    skip = skip,
                    take = take,
                    checksum = checksum
                ) == true
            ) {
                // There is no new data, return the previous response
                return previousAlgoApiResponse
            } else {
                // A Checksum mismatch indicates new data
                // Execute the Get call and return the response if successful
                aleaAlertsGetCall(
                    search = search,
                    type = type,
                    skip = skip,
                    take = take
                )?.let { return it }
            }
        }

        // Reached when no previous checksum was provided or the Get call above failed

        // Execute the Get call once...
        aleaAlertsGetCall(
            search = search,
            type = type,
            skip = skip,
            take = take
        )?.let { return it }

        // If the call fails, attempt once more before returning null...
        return aleaAlertsGetCall(
            search = search,
            type = type,
            skip = skip,
            take = take
        )
    }

    /**
     * Retrieves Aldot Messages, reusing previousAlgoApiResponse when the server checksum still matches it
     */
    override suspend fun getAldotMessages(
        previousAlgoApiResponse: AlgoApiResponse<List<ATAldotMessage>?>?,
        search: String?,
        skip: Int?,
        take: Int?,
        showExpired: Boolean?
    ): AlgoApiResponse<List<ATAldotMessage>?> {

        // Fills in the Accept header, the url and the query parameters shared by the Head and Get calls
        fun aldotMessagesBuildRequest(
            builder: HttpRequestBuilder,
            search: String?,
            skip: Int?,
            take: Int?,
            showExpired: Boolean?
        ) {
            // Shared by the HEAD and the GET below, so both describe the same query.
            builder.header(HttpHeaders.Accept, "application/json")
            builder.url(ServiceRoutes.ALDOT_MESSAGES)
            if (search != null) {
                builder.parameter("search", search)
            }
            if (skip != null) {
                builder.parameter("skip", skip)
            }
            if (take != null) {
                builder.parameter("take", take)
            }
            // showExpired is sent as the text true or false, and only when it is non-null; null
            // omits it.
            if (showExpired != null) {
                builder.parameter("showExpired", showExpired)
            }
        }

        // Returns true when the server checksum equals the given one
        suspend fun aldotMessagesHeadCall(
            search: String?,
            skip: Int?,
            take: Int?,
            showExpired: Boolean?,
            checksum: String
        ): Boolean {
            // Same request as the GET, switched to HEAD after the shared setup.
            val builder = HttpRequestBuilder()
            aldotMessagesBuildRequest(builder, search, skip, take, showExpired)
            builder.method = HttpMethod.Head
            val response = HttpStatement(builder, client).execute()
            val responseChecksum = try {
                response.headers[CHECKSUM_HEADER]
            } catch (e: Exception) {
                null
            }
            // A missing or different header returns false, so the caller refetches.
            return responseChecksum != null && responseChecksum == checksum
        }

        suspend fun aldotMessagesGetCall(
            search: String?,
            skip: Int?,
            take: Int?,
            showExpired: Boolean?
        ): AlgoApiResponse<List<ATAldotMessage>?> {
            val builder = HttpRequestBuilder()
            aldotMessagesBuildRequest(builder, search, skip, take, showExpired)
            builder.method = HttpMethod.Get
            val response = HttpStatement(builder, client).execute()
            // Read as text so a parse failure below can be caught without losing the status and
            // headers.
            val body = response.body<String>()
            val messages = try {
                // The Instant-aware Gson parses the list; one bad element nulls the entire list.
                instantTypeAdapterGson().fromJson<List<ATAldotMessage>>(
                    body,
                    object : TypeToken<List<ATAldotMessage>>() {}.type
                )
            } catch (e: Exception) {
                null
            }
            // Positional order is checksum, total count, status, body.
            return AlgoApiResponse(
                response.headers[CHECKSUM_HEADER],
                response.headers[TOTAL_COUNT_HEADER],
                response.status,
                messages
            )
        }

        // Check if this is the first call...
        if (previousAlgoApiResponse == null) {
            // First call: there is nothing to compare, so fetch directly.
            return aldotMessagesGetCall(
                search = search,
                skip = skip,
                take = take,
                showExpired = showExpired
            )
        }

        // Otherwise, proceed with the chain steps
        val checksum = previousAlgoApiResponse.checksum
        // Without a stored checksum no HEAD is possible, and control drops to the GET below.
        if (checksum != null) {
            // Execute the Head call to check for a Checksum match
            if (aldotMessagesHeadCall(
                    search = search,
                    skip = skip,
                    take = take,
                    showExpired = showExpired,
                    checksum = checksum
                ) == true
            ) {
                // There is no new data, return the previous response
                return previousAlgoApiResponse
            } else {
                // A Checksum mismatch indicates new data
                // Execute the Get call and return the response if successful
                aldotMessagesGetCall(
                    search = search,
                    skip = skip,
                    take = take,
                    showExpired = showExpired
                )?.let { return it }
            }
        }

        // Reached when no previous checksum was provided or the Get call above failed

        // Execute the Get call once...
        aldotMessagesGetCall(
            search = search,
            skip = skip,
            take = take,
            showExpired = showExpired
        )?.let { return it }

        // If the call fails, attempt once more before returning null...
        return aldotMessagesGetCall(
            search = search,
            skip = skip,
            take = take,
            showExpired = showExpired
        )
    }


    // Chooses between the caller's previous response and a fresh GET. A null previous response
    // gives a GET. A stored checksum is checked with getCamerasHeadCall: a match returns the
    // previous response and a mismatch gives a GET. A null checksum makes the let below yield
    // null, and the elvis then issues the GET. accessToken travels as a Bearer header on both
    // requests.
    override suspend fun getCameras(
        previousAlgoApiResponse: AlgoApiResponse<List<ATCamera>?>?,
        accessToken: String?,
        latitude: Double?,
        longitude: Double?,
        radius: Double?,
        city: String?,
        county: String?,
        place: String?,
        region: List<ATRegion>?,
        skip: Int?,
        take: Int?
    ): AlgoApiResponse<List<ATCamera>?> {


        // The null branch is the first-call test; else covers every non-null previous response.
        when (previousAlgoApiResponse) {
            null ->
                return getCamerasGetCall(
                    this,
                    latitude,
                    longitude,
                    radius,
                    city,
                    county,
                    place,
                    region,
                    skip,
                    take,
                    accessToken
                )//does a get call for no previous response

            else -> {
                // Its nullability alone decides whether the HEAD runs at all.
                val checksum: String? = previousAlgoApiResponse.checksum
                // checksum?.let runs only for a non-null checksum and hands it to the HEAD as it.
                // The let's value is either a fresh GET or the previous response.
                val cachedApiResponse: AlgoApiResponse<List<ATCamera>?>? = checksum?.let {
                    // Negated: a false HEAD result, meaning a mismatch or a missing header, leads
                    // to the GET.
                    if (!getCamerasHeadCall(
                            this,
                            latitude,
                            longitude,
                            radius,
                            city,
                            county,
                            place,
                            region,
                            skip,
                            take,
                            accessToken,
                            it
                        )
                    )
                        getCamerasGetCall(
                            this,
                            latitude,
                            longitude,
                            radius,
                            city,
                            county,
                            place,
                            region,
                            skip,
                            take,
                            accessToken
                        )//does a get call on checksums differ
                    else previousAlgoApiResponse
                } ?: getCamerasGetCall(
                    this,
                    latitude,
                    longitude,
                    radius,
                    city,
                    county,
                    place,
                    region,
                    skip,
                    take,
                    accessToken
                )//does a get call when there is no checksum or no response

                return cachedApiResponse//if checksum does not need update, return cached response
                    ?: return getCamerasGetCall(
                        this,
                        latitude,
                        longitude,
                        radius,
                        city,
                        county,
                        place,
                        region,
                        skip,
                        take,
                        accessToken
                    )//if do not have or need new response, do a get anyway
            }
        }
    }

    // Single source of request setup for getCamerasHeadCall and getCamerasGetCall, so the HEAD
    // checksum refers to the same query the GET fetched.
    private fun buildCamerasRequest(
        builder: HttpRequestBuilder,
        latitude: Double?,
        longitude: Double?,
        radius: Double?,
        city: String?,
        county: String?,
        place: String?,
        region: List<ATRegion>?,
        skip: Int?,
        take: Int?,
        accessToken: String?
    ) {
        // Inside the headers block, this@headers is the HeadersBuilder. Accept is always appended;
        // Authorization is appended only when a token is given.
        builder.headers {
            this@headers.append(HttpHeaders.Accept, "application/json")
            // Token "t1" gives "Bearer t1"; a null token sends no Authorization header at all.
            accessToken?.let { this@headers.append(HttpHeaders.Authorization, "Bearer $accessToken") }
        }
        // The filters below become this route's query string.
        builder.url(ServiceRoutes.CAMERAS)
        // Each non-null filter adds one parameter. For example, latitude 33.2, longitude -87.5 and
        // radius 10.0 add latitude=33.2&longitude=-87.5&radius=10.0. Null values add nothing.
        latitude?.let { builder.parameter("latitude", latitude) }
        longitude?.let { builder.parameter("longitude", longitude) }
        radius?.let { builder.parameter("radius", radius) }
        city?.let { builder.parameter("city", city) }
        county?.let { builder.parameter("county", county) }
        place?.let { builder.parameter("place", place) }
        // Each region adds its own repeated "region" parameter, for example two regions give
        // region=A&region=B. An empty list adds nothing.
        region?.let { regions ->
            regions.forEach { builder.parameter("region", it) }
        }
        // skip and take are part of the query, so a cached checksum only matches a HEAD sent with
        // the same skip and take.
        skip?.let { builder.parameter("skip", skip) }
        take?.let { builder.parameter("take", take) }
    }

    // Returns true when the server still reports the same checksum as the cached response.
    private suspend fun getCamerasHeadCall(
        impl: AlgoServiceImpl,
        latitude: Double?,
        longitude: Double?,
        radius: Double?,
        city: String?,
        county: String?,
        place: String?,
        region: List<ATRegion>?,
        skip: Int?,
        take: Int?,
        accessToken: String?,
        checksum: String
    ): Boolean {
        // run groups the setup and yields the HttpStatement. The request is built by
        // buildCamerasRequest exactly like the GET's.
        val httpStatement = run {
            // At every shown call site impl is this, so this is the injected client.
            val client = impl.client
            val builder = HttpRequestBuilder()
            buildCamerasRequest(
                builder,
                latitude,
                longitude,
                radius,
                city,
                county,
                place,
                region,
                skip,
                take,
                accessToken
            )
            // The method is the only thing distinguishing this request from the one in
            // getCamerasGetCall.
            builder.method = HttpMethod.Head
            HttpStatement(builder, client)
        }
        // Sends the HEAD and waits only for the response headers.
        val call: HttpResponse = httpStatement.execute()
        val checkForChecksum = try {
            call.headers[impl.CHECKSUM_HEADER]
        } catch (e: Exception) {
            null
        }
        // A missing header yields null, and ?: false treats it as a mismatch. So "abc" against
        // "abc" gives true, while "abc" against no header gives false.
        return checkForChecksum?.let { checkForChecksum == checksum } ?: false
    }


    // Fetches the camera list with the same request as the HEAD, switched to GET, and wraps the
    // body with the checksum, total count and status.
    private suspend fun getCamerasGetCall(
        impl: AlgoServiceImpl,
        latitude: Double?,
        longitude: Double?,
        radius: Double?,
        city: String?,
        county: String?,
        place: String?,
        region: List<ATRegion>?,
        skip: Int?,
        take: Int?,
        accessToken: String?
    ): AlgoApiResponse<List<ATCamera>?> {
        // Same setup pattern as the HEAD; only the method differs.
        val statement = run {
            val client = impl.client
            val builder = HttpRequestBuilder()
            buildCamerasRequest(builder, latitude, longitude, radius, city, county, place, region, skip, take, accessToken)
            builder.method = HttpMethod.Get
            HttpStatement(builder, client)
        }
        val response = statement.execute()
        // Reads the body as text through the call, so the parse below can fail without losing the
        // headers and status.
        val arrayBody: String = response.call.body()
        val objectList = try {
            // Instant-aware Gson; any element that fails to parse makes the whole list null.
            instantTypeAdapterGson().fromJson<List<ATCamera>>(
                arrayBody,
                object : TypeToken<List<ATCamera>>() {}.type
            )
        } catch (e: Exception) {
            null
        }
        // A response lacking these headers leaves checksum or totalCount null. A null checksum
        // means the next call skips the HEAD and fetches again.
        val checksum = response.headers[impl.CHECKSUM_HEADER]
        val totalCount = response.headers[impl.TOTAL_COUNT_HEADER]
        val status = response.status
        return AlgoApiResponse(checksum, totalCount, status, objectList)
    }


    // Reuses the previous response while the server still reports the same checksum.
    override suspend fun getCamerasLayer(
        previousAlgoApiResponse: AlgoApiResponse<FeatureCollection?>?,
        accessToken: String?,
        latitude: Double?,
        longitude: Double?,
        radius: Double?,
        city: String?,
        county: String?,
        place: String?,
        region: List<ATRegion>?,
        skip: Int?,
        take: Int?
    ): AlgoApiResponse<FeatureCollection?> {
        // Null when there is no previous response or when it carries no checksum; both cases force
        // a GET below.
        val previousChecksum = previousAlgoApiResponse?.checksum
        // Assigned exactly once in each branch below, which Kotlin's definite-assignment rule
        // requires for a val.
        val refreshNecessary: Boolean
        // Holds the response to return if nothing needs refreshing.
        var algoApiResponse: AlgoApiResponse<FeatureCollection?>?

        if (previousAlgoApiResponse == null) {
            // No previous response to reuse.
            refreshNecessary = true
            algoApiResponse = null
        }
        else if (previousChecksum == null) {
            // A previous response without a checksum cannot be validated by a HEAD.
            refreshNecessary = true
            algoApiResponse = null
        }
        else {
            // Keeps the previous response unless the HEAD says the data changed.
            algoApiResponse = previousAlgoApiResponse
            // The negated HEAD result: true on a mismatch or a missing header.
            refreshNecessary = !headCamerasLayer(latitude, longitude, radius, city, county, place, region, skip, take, accessToken, previousChecksum)
        }

        // Covers every case that needs a GET: no previous response, no checksum, or a HEAD
        // mismatch.
        if (refreshNecessary || algoApiResponse == null) {
            // Replaces the tentative response with a fresh GET, which carries the new checksum.
            algoApiResponse = getCamerasLayerCall(latitude, longitude, radius, city, county, place, region, skip, take, accessToken)
        }
        // Non-null here: either the previous response or the GET result.
        return algoApiResponse
    }

    // GETs the GeoJSON camera layer with the same query that headCamerasLayer uses. authToken
    // defaults to null, which omits the Authorization header.
    private suspend fun getCamerasLayerCall(
        latitude: Double?,
        longitude: Double?,
        radius: Double?,
        city: String?,
        county: String?,
        place: String?,
        region: List<ATRegion>?,
        skip: Int?,
        take: Int?,
        authToken: String? = null
    ): AlgoApiResponse<FeatureCollection?> {
        // client.get runs the block on the request being built, so the extension
        // buildCamerasLayerRequest configures this request directly.
        val httpResponse = client.get {
            buildCamerasLayerRequest(latitude, longitude, radius, city, county, place, region, skip, take, authToken)
        }
        
        // Body read as text, so a GeoJSON parse failure can be caught on its own.
        val responseBody = httpResponse.call.body<String>()
        val featureCollection = try {
            // spatialk's FeatureCollection.fromJson parses the GeoJSON text. Malformed text gives
            // a null body, while the status and headers still come back.
            FeatureCollection.fromJson(responseBody)
        }
        catch (e: Exception) {
            null
        }
        
        // Headers come from this same GET response, so the stored checksum describes exactly this
        // body.
        return AlgoApiResponse(httpResponse.headers[CHECKSUM_HEADER], httpResponse.headers[TOTAL_COUNT_HEADER], httpResponse.status, featureCollection)
    }

    // HEADs the camera layer and reports whether its checksum equals the stored one.
    private suspend fun headCamerasLayer(
        latitude: Double?,
        longitude: Double?,
        radius: Double?,
        city: String?,
        county: String?,
        place: String?,
        region: List<ATRegion>?,
        skip: Int?,
        take: Int?,
        authToken: String? = null,
        checksum: String,
    ): Boolean {
        // Same builder as getCamerasLayerCall; client.head sends it with method HEAD.
        val httpResponse = client.head {
            buildCamerasLayerRequest(latitude, longitude, radius, city, county, place, region, skip, take, authToken)
        }
        
        val accurate = try {
            // checksum is non-null, so a missing header compares unequal and gives false. Any
            // exception also gives false; both lead to a refetch.
            checksum == httpResponse.headers[CHECKSUM_HEADER]
        }
        catch (e: Exception) {
            false
        }
        
        return accurate
    }


    // An extension on HttpRequestBuilder, so it can be called bare inside client.get and
    // client.head blocks. It mirrors buildCamerasRequest but asks for application/geo+json and
    // targets CAMERAS_LAYER.
    private fun HttpRequestBuilder.buildCamerasLayerRequest(
        latitude: Double?,
        longitude: Double?,
        radius: Double?,
        city: String?,
        county: String?,
        place: String?,
        region: List<ATRegion>?,
        skip: Int?,
        take: Int?,
        authToken: String? = null
    ) {
        // Inside headers the receiver is the HeadersBuilder, so append adds directly to the
        // request headers.
        headers {
            append(HttpHeaders.Accept, "application/geo+json")
            // A null token omits Authorization instead of sending an empty Bearer value.
            if (authToken != null) {
                append(HttpHeaders.Authorization, "Bearer $authToken")
            }
        }
        url(ServiceRoutes.CAMERAS_LAYER)
        // Each filter is added only when non-null, as in buildCamerasRequest, so the list and
        // layer endpoints receive the same query for the same arguments.
        if (latitude != null) {
            parameter("latitude", latitude)
        }
        if (longitude != null) {
            parameter("longitude", longitude)
        }
        if (radius != null) {
            parameter("radius", radius)
        }
        if (city != null) {
            parameter("city", city)
        }
        if (county != null) {
            parameter("county", county)
        }
        if (place != null) {
            parameter("place", place)
        }
        // Each region becomes its own repeated query parameter, as in region=A&region=B. An empty
        // list adds none.
        region?.forEach {
            parameter("region", it)
        }
        if (skip != null) {
            parameter("skip", skip)
        }
        if (take != null) {
            parameter("take", take)
        }
    }


    // Datasources

    override suspend fun getDatasources(
        previousAlgoApiResponse: AlgoApiResponse<List<ATLegacyDatasource>?>?,
        region: ATRegion?,
        skip: Int?,
        take: Int?
    ): AlgoApiResponse<List<ATLegacyDatasource>?> {

        // Starts as the previous response and is replaced only when a GET is needed; the
        // first-call case returns directly in the else below.
        var result: AlgoApiResponse<List<ATLegacyDatasource>?>? = previousAlgoApiResponse

        if (previousAlgoApiResponse != null) {

            // With a checksum, the HEAD decides. A null checksum makes ?.let yield null, and the
            // run block below fetches.
            previousAlgoApiResponse.checksum?.let { checksum ->

                val checksumMatches = getDatasourcesHeadCall(
                    region,
                    skip,
                    take,
                    checksum
                )

                // A false result means a different or missing header, so refetch.
                if (!checksumMatches) {
                    result = getDatasourcesGetCall(region, skip, take)
                }

                // The let's value. It is non-null on this path, so the run block below fires only
                // when the checksum was null.
                result
            } ?: run {
                // No checksum to validate against, so fetch.
                result = getDatasourcesGetCall(region, skip, take)
            }
        } else {
            // First call: fetch directly.
            return getDatasourcesGetCall(region, skip, take)
        }

        return result?.let { it } ?: run { getDatasourcesGetCall(region, skip, take) }
    }

    // Datasources take a single optional region rather than a list, so at most one region
    // parameter is sent.
    private fun HttpRequestBuilder.getDatasourcesBuildRequest(
        region: ATRegion?,
        skip: Int?,
        take: Int?
    ) {

        // Shared by the HEAD and the GET, so both describe the same query.
        header(HttpHeaders.Accept, "application/json")
        url(ServiceRoutes.DATASOURCES)

        // Each let adds its parameter only for a non-null value.
        region?.let { parameter("region", it) }
        skip?.let { parameter("skip", it) }
        take?.let { parameter("take", it) }
    }

    // HEADs the datasources query and reports whether the checksum is unchanged.
    private suspend fun getDatasourcesHeadCall(region: ATRegion?, skip: Int?, take: Int?, checksum: String): Boolean {

        // prepareRequest turns the configured builder into a statement; execute() then sends it.
        val response = client.prepareRequest(
            HttpRequestBuilder().apply {
                getDatasourcesBuildRequest(region, skip, take)
                // Set after the shared setup; only the method differs from the GET.
                method = HttpMethod.Head
            }
        ).execute()

        val resultChecksum: String? = try {
            response.headers[CHECKSUM_HEADER]
        } catch (e: Exception) {
            null
        }

        // A missing header counts as a change and forces a GET.
        return resultChecksum != null && resultChecksum == checksum
    }

    // GETs the datasources and wraps them with the response headers and status.
    private suspend fun getDatasourcesGetCall(region: ATRegion?, skip: Int?, take: Int?): AlgoApiResponse<List<ATLegacyDatasource>?> {

        val response = client.prepareRequest(
            HttpRequestBuilder().apply {
                getDatasourcesBuildRequest(region, skip, take)
                method = HttpMethod.Get
            }
        ).execute()

        // Stays null if the body fails to parse.
        var type: List<ATLegacyDatasource>? = null

        // Body read as text, so parsing can fail without losing the headers.
        val responseString: String = response.call.body()

        try {

            // Plain Gson() with no Instant adapter. Any failure leaves type null, and the empty
            // catch carries on to build the response.
            type = Gson().fromJson(
                responseString,
                object : TypeToken<List<ATLegacyDatasource?>?>() {}.type
            )
        } catch (e: Exception) {
        }

        // Named arguments show which field each value lands in.
        return AlgoApiResponse(
            checksum = response.headers[CHECKSUM_HEADER],
            totalCount = response.headers[TOTAL_COUNT_HEADER],
            responseStatusCode = response.status,
            body = type
        )
    }

    // TrafficEvents

    override suspend fun getTrafficEvents(
        previousAlgoApiResponse: AlgoApiResponse<List<ATTrafficEvent>?>?,
        latitude: Double?,
        longitude: Double?,
        radius: Double?,
        city: String?,
        county: String?,
        place: String?,
        region: List<ATRegion>?,
        severity: List<ATSeverity>?,
        type: List<ATEventType>?,
        skip: Int?,
        take: Int?
    ): AlgoApiResponse<List<ATTrafficEvent>?> {

        // Starts as the previous response; it is replaced by a GET on a mismatch or a missing
        // checksum.
        var result: AlgoApiResponse<List<ATTrafficEvent>?>? = previousAlgoApiResponse

        if (previousAlgoApiResponse != null) {

            // A non-null checksum lets the HEAD decide. A null one makes ?.let yield null, and the
            // run block fetches.
            previousAlgoApiResponse.checksum?.let { checksum ->

                val checksumMatches = getTrafficEventsHeadCall(
                    latitude,
                    longitude,
                    radius,
                    city,
                    county,
                    place,
                    region,
                    severity,
                    type,
                    skip,
                    take,
                    checksum
                )

                // false means the server reported a different checksum or none, so refetch.
                if (!checksumMatches) {
                    result = getTrafficEventsGetCall(
                        latitude,
                        longitude,
                        radius,
                        city,
                        county,
                        place,
                        region,
                        severity,
                        type,
                        skip,
                        take
                    )
                }

                // Non-null on this path, so the run block below runs only when the checksum was
                // null.
                result
            } ?: run {
                // No checksum to validate against, so fetch.
                result = getTrafficEventsGetCall(
                    latitude,
                    longitude,
                    radius,
                    city,
                    county,
                    place,
                    region,
                    severity,
                    type,
                    skip,
                    take
                )
            }
        } else {
            // First call: nothing is cached, so fetch.
            return getTrafficEventsGetCall(
                latitude,
                longitude,
                radius,
                city,
                county,
                place,
                region,
                severity,
                type,
                skip,
                take
            )
        }

        return result?.let { it } ?: run {
            getTrafficEventsGetCall(
                latitude,
                longitude,
                radius,
                city,
                county,
                place,
                region,
                severity,
                type,
                skip,
                take
            )
        }
    }


    // Build request
    private fun getTrafficEventsBuildRequest(
        builder: HttpRequestBuilder,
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
    ) {
        // Shared by the HEAD and the GET. Every argument defaults to null, so callers can pass
        // only the filters they use.
        builder.header(HttpHeaders.Accept, "application/json")
        // The list and layer builders both use TRAFFIC_EVENTS; only their Accept headers differ.
        builder.url(ServiceRoutes.TRAFFIC_EVENTS)
        // Scalar filters are sent only when non-null.
        if (latitude != null) builder.parameter("latitude", latitude)
        if (longitude != null) builder.parameter("longitude", longitude)
        if (radius != null) builder.parameter("radius", radius)
        if (city != null) builder.parameter("city", city)
        if (county != null) builder.parameter("county", county)
        if (place != null) builder.parameter("place", place)
        if (region != null) {
            // Each element becomes its own repeated parameter, e.g. [A, B] gives
            // region=A&region=B. An empty list adds nothing, just like null.
            for (i in region) {
                builder.parameter("region", i)
            }
        }
        // Repeats severity once per element, so two severities give severity=X&severity=Y; an
        // empty list adds nothing.
        if (severity != null) {
            for (i in severity) {
                builder.parameter("severity", i)
            }
        }
        // Same per-element repetition for type.
        if (type != null) {
            for (i in type) {
                builder.parameter("type", i)
            }
        }
        if (skip != null) builder.parameter("skip", skip)
        if (take != null) builder.parameter("take", take)
    }

    // HEAD traffic events
    private suspend fun getTrafficEventsHeadCall(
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
        checksum: String
    ): Boolean {
        // apply configures the builder in place, and the result goes straight into HttpStatement.
        val statement = HttpStatement(HttpRequestBuilder().apply {
            getTrafficEventsBuildRequest(this,
                latitude = latitude,
                longitude = longitude,
                radius = radius,
                city = city,
                county = county,
                place = place,
                region = region,
                severity = severity,
                type = type,
                skip = skip,
                take = take
            )
            // The method is the only difference from getTrafficEventsGetCall.
            method = HttpMethod.Head
        }, client)

        val response: HttpResponse = statement.execute()

        // The header read and the comparison share one try. Any exception gives false, which the
        // caller treats as a change.
        return try {
            val checksumFromNewData = response.headers[CHECKSUM_HEADER]
            // A missing header gives false; a stored "abc" against header "abc" gives true.
            checksumFromNewData != null && checksumFromNewData == checksum
        } catch (e: Exception) {
            false
        }
    }

    // GET traffic events
    private suspend fun getTrafficEventsGetCall(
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
    ): AlgoApiResponse<List<ATTrafficEvent>?> {
        // Same builder and arguments as the HEAD, so the returned checksum matches what later
        // HEADs compare.
        val statement = HttpStatement(HttpRequestBuilder().apply {
            getTrafficEventsBuildRequest(this,
                latitude = latitude,
                longitude = longitude,
                radius = radius,
                city = city,
                county = county,
                place = place,
                region = region,
                severity = severity,
                type = type,
                skip = skip,
                take = take
            )
            method = HttpMethod.Get
        }, client)

        val response: HttpResponse = statement.execute()
        // Read as a String before parsing.
        val responseBodyString: String = response.body()

        return AlgoApiResponse(
            checksum = response.headers[CHECKSUM_HEADER],
            totalCount = response.headers[TOTAL_COUNT_HEADER],
            responseStatusCode = response.status,
            body = try {
                // The try is an expression inside the constructor call. A parse failure passes
                // null as the body, while checksum, total count and status are still filled in.
                instantTypeAdapterGson().fromJson(
                    responseBodyString,
                    object : TypeToken<List<ATTrafficEvent>>() {}.type
                )
            } catch (e: Exception) {
                null
            }
        )
    }

    // GET traffic events Layer
    // When the server checksum still matches the previous response, that response is reused.
    override suspend fun getTrafficEventsLayer(
        previousAlgoApiResponse: AlgoApiResponse<FeatureCollection?>?,
        latitude: Double?,
        longitude: Double?,
        radius: Double?,
        city: String?,
        county: String?,
        place: String?,
        region: List<ATRegion>?,
        severity: List<ATSeverity>?,
        type: List<ATEventType>?,
        skip: Int?,
        take: Int?
    ): AlgoApiResponse<FeatureCollection?> {
        // First call: GET directly.
        return if (previousAlgoApiResponse == null) {
            getTrafficEventsLayerGetCall(
                latitude = latitude,
                longitude = longitude,
                radius = radius,
                city = city,
                county = county,
                place = place,
                region = region,
                severity = severity,
                type = type,
                skip = skip,
                take = take
            )
        } else {
            // A stored checksum leads to a HEAD; a null one goes to the GET in the else branch.
            val getResponse = if (previousAlgoApiResponse.checksum != null) {
                // Negated: a false HEAD result, from a mismatch or a missing header, means
                // refetch.
                if (!getTrafficEventsLayerHeadCall(
                        latitude = latitude,
                        longitude = longitude,
                        radius = radius,
                        city = city,
                        county = county,
                        place = place,
                        region = region,
                        severity = severity,
                        type = type,
                        skip = skip,
                        take = take,
                        checksum = previousAlgoApiResponse.checksum!!
                    )) {
                    // A fresh GeoJSON response carrying the new checksum.
                    getTrafficEventsLayerGetCall(
                        latitude = latitude,
                        longitude = longitude,
                        radius = radius,
                        city = city,
                        county = county,
                        place = place,
                        region = region,
                        severity = severity,
                        type = type,
                        skip = skip,
                        take = take
                    )
                } else previousAlgoApiResponse
            } else {
                // No checksum to validate against, so fetch.
                getTrafficEventsLayerGetCall(
                    latitude = latitude,
                    longitude = longitude,
                    radius = radius,
                    city = city,
                    county = county,
                    place = place,
                    region = region,
                    severity = severity,
                    type = type,
                    skip = skip,
                    take = take
                )
            }

            return getResponse ?: getTrafficEventsLayerGetCall(
                latitude = latitude,
                longitude = longitude,
                radius = radius,
                city = city,
                county = county,
                place = place,
                region = region,
                severity = severity,
                type = type,
                skip = skip,
                take = take
            )       }
    }

    // Builds the query exactly as getTrafficEventsBuildRequest does and uses the same
    // TRAFFIC_EVENTS URL. Only the Accept header differs, and the GET parses the body as a
    // FeatureCollection.
    private fun getTrafficEventsLayerBuildRequest(
        builder: HttpRequestBuilder,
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
        take: Int? = null, )
    {
        // Asks for GeoJSON, where the list builder asks for application/json.
        builder.header(HttpHeaders.Accept, "application/geo+json")
        builder.url(ServiceRoutes.TRAFFIC_EVENTS)
        if (latitude != null) builder.parameter("latitude", latitude)
        if (longitude != null) builder.parameter("longitude", longitude)
        if (radius != null) builder.parameter("radius", radius)
        if (city != null) builder.parameter("city", city)
        if (county != null) builder.parameter("county", county)
        if (place != null) builder.parameter("place", place)
        // List filters repeat their key once per element; empty lists add nothing.
        if (region != null) {
            for (i in region) {
                builder.parameter("region", i)
            }
        }
        if (severity != null) {
            for (i in severity) {
                builder.parameter("severity", i)
            }
        }
        if (type != null) {
            for (i in type) {
                builder.parameter("type", i)
            }
        }
        if (skip != null) builder.parameter("skip", skip)
        if (take != null) builder.parameter("take", take)
    }

    // HEAD traffic events Layer
    private suspend fun getTrafficEventsLayerHeadCall(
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
        checksum: String
    ): Boolean {
        // Same builder as the layer GET, switched to HEAD.
        val statement = HttpStatement(HttpRequestBuilder().apply {
            getTrafficEventsLayerBuildRequest(this,
                latitude = latitude,
                longitude = longitude,
                radius = radius,
                city = city,
                county = county,
                place = place,
                region = region,
                severity = severity,
                type = type,
                skip = skip,
                take = take
            )
            method = HttpMethod.Head
        }, client)

        val response: HttpResponse = statement.execute()

        // Any exception or missing header gives false, which means refetch.
        return try {
            val checksumFromNewData = response.headers[CHECKSUM_HEADER]
            checksumFromNewData != null && checksumFromNewData == checksum
        } catch (e: Exception) {
            false
        }
    }

    // GET traffic events Layer
    private suspend fun getTrafficEventsLayerGetCall(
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
    ): AlgoApiResponse<FeatureCollection?> {
        // Same setup as the layer HEAD, so the checksum it returns is comparable.
        val statement = HttpStatement(HttpRequestBuilder().apply {
            getTrafficEventsLayerBuildRequest(this,
                latitude = latitude,
                longitude = longitude,
                radius = radius,
                city = city,
                county = county,
                place = place,
                region = region,
                severity = severity,
                type = type,
                skip = skip,
                take = take
            )
            method = HttpMethod.Get
        }, client)

        val response: HttpResponse = statement.execute()
        // Body read as text first, so the GeoJSON parse can fail on its own.
        val responseBodyString: String = response.body()

        return AlgoApiResponse(
            checksum = response.headers[CHECKSUM_HEADER],
            totalCount = response.headers[TOTAL_COUNT_HEADER],
            responseStatusCode = response.status,
            body = try {
                // Malformed GeoJSON gives a null body; the status and headers are still returned.
                FeatureCollection.fromJson(responseBodyString)
            } catch (e: Exception) {
                null
            }
        )
    }


    // Fetches the cameras for one traffic event id. A null previous response or a null checksum
    // gives a GET. Otherwise a HEAD decides: a match returns the previous response and a mismatch
    // gives a GET.
    override suspend fun getTrafficEventsCameras(
        previousAlgoApiResponse: AlgoApiResponse<List<ATCamera>?>?,
        accessToken: String?,
        id: Long,
        radius: Double?
    ): AlgoApiResponse<List<ATCamera>?> {

        if (previousAlgoApiResponse == null) {
            return getTrafficEventsCamerasGetCall(id, radius, accessToken)
        }
        // Despite its name, this holds the checksum from the caller's earlier GET, not a fresh
        // server value.
        val serverChecksum = previousAlgoApiResponse.checksum
        if (serverChecksum == null) {
            return getTrafficEventsCamerasGetCall(id, radius, accessToken)
        }
        // true only when the server's current checksum equals the stored one.
        val after = getTrafficEventsCamerasHeadCall(id, radius, accessToken, serverChecksum)
        // A mismatch or a missing header: refetch.
        if (!after) {
            return getTrafficEventsCamerasGetCall(id, radius, accessToken)
        }
        return previousAlgoApiResponse?: getTrafficEventsCamerasGetCall(id, radius, accessToken)
    }

    // Shared by the HEAD and GET for a traffic event's cameras.
    private fun buildTrafficEventsCamerasRequest(
        builder: HttpRequestBuilder,
        id: Long,
        radius: Double?,
        accessToken: String?
    ) {
        // Accept is always sent; Authorization only when a token is given.
        builder.headers {
            append(HttpHeaders.Accept, "application/json")
            accessToken?.let { append(HttpHeaders.Authorization, "Bearer $accessToken") }
        }
        // The event id goes into the path, so id 42 gives TRAFFIC_EVENTS/42/Cameras.
        builder.url(
            "${ServiceRoutes.TRAFFIC_EVENTS}/${id}/Cameras"
        )
        // radius is the only query parameter, and it is sent only when non-null.
        radius?.let { builder.parameter("radius", radius) }

    }
    // True only when the server reports the same checksum as the cached response.
    private suspend fun getTrafficEventsCamerasHeadCall(id: Long, radius: Double?, accessToken: String?, checksum: String?): Boolean {

        // client.head sends the request at once; the block supplies the headers and URL through
        // the shared builder.
        val response = client.head() {
            buildTrafficEventsCamerasRequest(this, id, radius, accessToken)
        }
        // Stays null if the header is absent.
        var serverChecksum: String? = null
        try {
            serverChecksum = response.headers[CHECKSUM_HEADER]
        } catch (e: Exception) {
            // A failed lookup counts as a change.
            return false
        }
        // A missing header or a different value each return false; only an equal value reaches
        // return true.
        if (serverChecksum == null) {
            return false
        } else if (serverChecksum != checksum) {
            return false
        }
        return true


    }
    // GETs a traffic event's cameras with the same setup as the HEAD.
    private suspend fun getTrafficEventsCamerasGetCall(id: Long, radius: Double?, accessToken: String?): AlgoApiResponse<List<ATCamera>?> {

        val response = client.get() {
            buildTrafficEventsCamerasRequest(this, id, radius, accessToken)
        }

        // Body read as text, so parsing can fail without losing the status and headers.
        val cameraListString = response.call.body<String>()
        var cameraList: List<ATCamera>? = null
        try {
            // Plain Gson without the Instant adapter; a failure leaves cameraList null.
            cameraList =
                Gson().fromJson(
                    cameraListString,
                    object : TypeToken<List<ATCamera>>() {}.type
                )
        } catch (e: Exception) {

        }
        // This is the checksum the caller passes back on the next call.
        val serverChecksum = response.headers[CHECKSUM_HEADER]
        val serverTotalCount = response.headers[TOTAL_COUNT_HEADER]


        return AlgoApiResponse<List<ATCamera>?> (serverChecksum, serverTotalCount, response.status, cameraList)
    }



    // Same HEAD-then-GET decision as getTrafficEventsCameras, but for the GeoJSON layer; every
    // branch returns directly.
    override suspend fun getTrafficEventsCamerasLayer(
        previousAlgoApiResponse: AlgoApiResponse<FeatureCollection?>?,
        accessToken: String?,
        id: Long,
        radius: Double?
    ): AlgoApiResponse<FeatureCollection?> {
        // First call: fetch directly.
        if (previousAlgoApiResponse == null) {
            return getTrafficEventsCamerasLayerGetCall(this, id, radius, accessToken)
        } else {
            // Only a non-null checksum allows a HEAD check.
            val checksum = previousAlgoApiResponse.checksum
            if (checksum != null) {
                // A HEAD request tells whether the stored checksum is still current.
                val unchanged = getTrafficEventsCamerasLayerHeadCall(this, id, radius, accessToken, checksum)
                if (unchanged) {
                    return previousAlgoApiResponse
                } else {
                    return getTrafficEventsCamerasLayerGetCall(this, id, radius, accessToken)
                }
            } else {
                return getTrafficEventsCamerasLayerGetCall(this, id, radius, accessToken)
            }
        }
    }

    // Targets TRAFFIC_EVENTS/<id>/Cameras/Layer, so id 42 gives TRAFFIC_EVENTS/42/Cameras/Layer.
    // GeoJSON is accepted, and radius is the only query parameter.
    private fun getTrafficEventsCamerasLayerBuildRequest(builder: HttpRequestBuilder, trafficEventId: Long, radius: Double?, accessToken: String?) {
        builder.headers {
            append(HttpHeaders.Accept, "application/geo+json")
            if (accessToken != null) {
                append(HttpHeaders.Authorization, "Bearer $accessToken")
            }
        }
        builder.url("${ServiceRoutes.TRAFFIC_EVENTS}/${trafficEventId}/Cameras/Layer")
        if (radius != null) {
            builder.parameter("radius", radius)
        }
    }

    // At the shown call sites impl is this, and its client sends the HEAD.
    private suspend fun getTrafficEventsCamerasLayerHeadCall(impl: AlgoServiceImpl, trafficEventId: Long, radius: Double?, accessToken: String?, checksum: String): Boolean {
        // The method is set before the shared builder runs. The builder only touches headers, URL
        // and query, so it leaves the method alone.
        val statement = impl.client.prepareRequest {
            method = HttpMethod.Head
            getTrafficEventsCamerasLayerBuildRequest(this, trafficEventId, radius, accessToken)
        }
        val response: HttpResponse = statement.execute()
        val returnedChecksum: String? =
            try {
                response.headers[impl.CHECKSUM_HEADER]
            } catch (_: Exception) {
                null
            }
        // Requires a present and equal header; otherwise the caller refetches.
        return returnedChecksum != null && returnedChecksum == checksum
    }

    // GET counterpart of the HEAD above, with identical setup.
    private suspend fun getTrafficEventsCamerasLayerGetCall(impl: AlgoServiceImpl, trafficEventId: Long, radius: Double?, accessToken: String?): AlgoApiResponse<FeatureCollection?> {
        val statement = impl.client.prepareRequest {
            method = HttpMethod.Get
            getTrafficEventsCamerasLayerBuildRequest(this, trafficEventId, radius, accessToken)
        }
        val response: HttpResponse = statement.execute()
        // Body read as text before parsing.
        val jsonData = response.call.body<String>()
        val returnData: FeatureCollection? =
                try {
                    // Malformed GeoJSON yields a null body.
                    FeatureCollection.fromJson(jsonData)
                } catch (_: Exception) {
                    null
                }
        val checksum = response.headers[impl.CHECKSUM_HEADER]
        val totalCount = response.headers[impl.TOTAL_COUNT_HEADER]
        return AlgoApiResponse(checksum, totalCount, response.status, returnData)
    }

    // A traffic event's videoboard, fetched with the same HEAD-then-GET decision as the camera
    // methods; the body is a single ATVideoboard.
    override suspend fun getTrafficEventsVideoboard(
        previousAlgoApiResponse: AlgoApiResponse<ATVideoboard?>?,
        accessToken: String?,
        id: Long,
        radius: Double?
    ): AlgoApiResponse<ATVideoboard?> {
        if (previousAlgoApiResponse == null) {
            return getTrafficEventsVideoboardGetCall(this, id, radius, accessToken)
        } else {
            val checksum = previousAlgoApiResponse.checksum
            if (checksum != null) {
                // A HEAD request tells whether the stored checksum is still current.
                val unchanged = getTrafficEventsVideoboardHeadCall(this, id, radius, accessToken, checksum)
                if (unchanged) {
                    return previousAlgoApiResponse
                } else {
                    return getTrafficEventsVideoboardGetCall(this, id, radius, accessToken)
                }
            } else {
                return getTrafficEventsVideoboardGetCall(this, id, radius, accessToken)
            }
        }
    }

    // Shared setup for the videoboard HEAD and GET.
    private fun getTrafficEventsVideoboardBuildRequest(builder: HttpRequestBuilder, trafficEventId: Long, radius: Double?, accessToken: String?) {
        builder.headers {
            append(HttpHeaders.Accept, "application/json")
            if (accessToken != null) {
                append(HttpHeaders.Authorization, "Bearer $accessToken")
            }
        }
        // Id 42 gives TRAFFIC_EVENTS/42/Videoboard; radius is an optional query parameter.
        builder.url("${ServiceRoutes.TRAFFIC_EVENTS}/${trafficEventId}/Videoboard")
        if (radius != null) {
            builder.parameter("radius", radius)
        }
    }



    // Folds the null-response and null-checksum cases into one safe-call test, so both go to the
    // GET. Otherwise a HEAD match returns the previous response.
    override suspend fun getFerriesLayer(previousAlgoApiResponse: AlgoApiResponse<FeatureCollection?>?): AlgoApiResponse<FeatureCollection?> {
        if(previousAlgoApiResponse?.checksum != null) {
            // A HEAD match means the server still reports the stored checksum.
            if(getFerriesHeadCall(this, previousAlgoApiResponse.checksum!!)) {
                return previousAlgoApiResponse
            }
            else {
                getFerriesGetCall(this)?.let {
                    return it
                } ?: run {
                    return getFerriesGetCall(this)
                }
            }
        }
        else {
            // First call, or no checksum to validate: fetch.
            return getFerriesGetCall(this)
        }
    }

    // Ferries take no filters, so only Accept and the URL are set; the HEAD and GET differ only in
    // method.
    private fun HttpRequestBuilder.buildFerriesRequest() {
        header(HttpHeaders.Accept, "application/geo+json")
        url(ServiceRoutes.FERRIES)
    }

    // True when the server still reports the checksum of the previous response
    private suspend fun getFerriesHeadCall(impl: AlgoServiceImpl, previousChecksum: String): Boolean {
        // request with a block configures and sends the request in one step.
        val response = impl.client.request {
            buildFerriesRequest()
            method = HttpMethod.Head
        }

        val checksum = try {
            response.headers[impl.CHECKSUM_HEADER]
        }
        catch(e: Exception) {
            null
        }

        // A missing header forces a refetch.
        return checksum != null && checksum == previousChecksum
    }

    // GETs the ferries GeoJSON with the same setup as the HEAD.
    private suspend fun getFerriesGetCall(impl: AlgoServiceImpl): AlgoApiResponse<FeatureCollection?> {
        val response = impl.client.request {
            buildFerriesRequest()
            method = HttpMethod.Get
        }

        // Body read as text first.
        val bodyJson = response.body<String>()

        val bodyObject = try {
            // Malformed GeoJSON yields a null body.
            FeatureCollection.fromJson(bodyJson)
        }
        catch(e: Exception) {
            null
        }

        val checksum = response.headers[impl.CHECKSUM_HEADER]
        val totalCount = response.headers[impl.TOTAL_COUNT_HEADER]

        return AlgoApiResponse(checksum, totalCount, response.status, bodyObject)
    }

    // True when the server still reports the checksum of the previous response
    private suspend fun getTrafficEventsVideoboardHeadCall(
        impl: AlgoServiceImpl,
        id: Long,
        limit: Double?,
        offset: String?,
        previousChecksum: String?,
    ): Boolean {
        // limit is passed in the builder's radius position and offset in its accessToken position,
        // so callers supply the radius and the token through these parameters.
        val response = impl.client.request {
            getTrafficEventsVideoboardBuildRequest(this, id, limit, offset)
            method = HttpMethod.Head
        }

        val checksum = try {
            response.headers[impl.CHECKSUM_HEADER]
        } catch(e: Exception) {
            null
        }

        // Requires a non-null header; previousChecksum may be null, but then it never equals a
        // present header.
        return checksum != null && previousChecksum == checksum
    }

    // Passes limit and offset to the builder in the same positions as the HEAD does.
    private suspend fun getTrafficEventsVideoboardGetCall(
        impl: AlgoServiceImpl,
        id: Long,
        limit: Double?,
        offset: String?,
    ): AlgoApiResponse<ATVideoboard?> {
        val response = impl.client.request {
            getTrafficEventsVideoboardBuildRequest(this, id, limit, offset)
            method = HttpMethod.Get
        }

        // Body read as text first.
        val responseBody = response.body<String>()
        val json = try {
            // Parses a single ATVideoboard with plain Gson; a failure yields null.
            Gson().fromJson<ATVideoboard>(responseBody, object : TypeToken<ATVideoboard>(){}.type)
        }
        catch(e: Exception) {
            null
        }
        val checksum = response.headers[impl.CHECKSUM_HEADER]
        val totalCount = response.headers[impl.TOTAL_COUNT_HEADER]
        return AlgoApiResponse<ATVideoboard?>(checksum, totalCount, response.status, json)
    }

    // A null previous response and a null checksum share the safe-call test and both GET directly.
    // Otherwise a HEAD match reuses the previous response.
    override suspend fun getLocations(
        previousAlgoApiResponse: AlgoApiResponse<List<ATGeocode>?>?,
        query: String,
        referenceLatitude: Double?,
        referenceLongitude: Double?
    ): AlgoApiResponse<List<ATGeocode>?> {
        if(previousAlgoApiResponse?.checksum != null) {
            // The HEAD compares the stored checksum with the server's current one.
            if(headLocations(query, referenceLatitude, referenceLongitude, previousAlgoApiResponse.checksum!!)) {
                return previousAlgoApiResponse
            }
            else {
                fetchLocations(query, referenceLatitude, referenceLongitude)?.let {
                    return it
                } ?: run {
                    return fetchLocations(query, referenceLatitude, referenceLongitude)
                }
            }
        }
        else {
            // First call, or no checksum: fetch.
            return fetchLocations(query, referenceLatitude, referenceLongitude)
        }
    }


    // Shared by headLocations and fetchLocations.
    private fun HttpRequestBuilder.locationsRequestBuilder(
        query: String,
        referenceLatitude: Double?,
        referenceLongitude: Double?
    ) {
        header(HttpHeaders.Accept, "application/json")
        url(ServiceRoutes.LOCATIONS)
        // query is required and always sent.
        parameter("query", query)
        // Falls back to a fixed reference point when none is given
        if (referenceLatitude != null) {
            parameter("referenceLatitude", referenceLatitude)
        } else {
            // A fixed fallback latitude is sent whenever none is given, so the query always
            // carries both reference coordinates and the HEAD and GET stay identical.
            parameter("referenceLatitude", 32.806671)
        }

        if (referenceLongitude != null) {
            parameter("referenceLongitude", referenceLongitude)
        } else {
            // The fallback longitude is chosen independently of the latitude, so passing only a
            // latitude still sends this longitude.
            parameter("referenceLongitude", -86.791130)
        }
    }

    // HEADs the locations query and reports whether the checksum is unchanged.
    private suspend fun headLocations(
        query: String,
        referenceLatitude: Double?,
        referenceLongitude: Double?,
        checksum: String
    ): Boolean {
        val response: HttpResponse = HttpStatement(
            HttpRequestBuilder().apply {
                locationsRequestBuilder(
                    query,
                    referenceLatitude,
                    referenceLongitude
                )
                // The method is the only difference from fetchLocations.
                method = HttpMethod.Head
            },
            client
        ).execute()
        // !(header != checksum) equals header == checksum. A missing header makes null != checksum
        // true, so the method returns false and the caller refetches.
        return !(try {
            response.headers[CHECKSUM_HEADER]
        } catch (e: Exception) {
            null
        }
                != checksum)
    }

    // GETs the location matches for query.
    private suspend fun fetchLocations(
        query: String,
        referenceLatitude: Double?,
        referenceLongitude: Double?
    ): AlgoApiResponse<List<ATGeocode>?> {
        val response: HttpResponse = HttpStatement(
            HttpRequestBuilder().apply {
                locationsRequestBuilder(
                    query,
                    referenceLatitude,
                    referenceLongitude
                )
                method = HttpMethod.Get
            },
            client
        ).execute()
        // Body read as text first.
        val bodyString: String = response.body()
        val bodyObject: List<ATGeocode>? = try {
            // The TypeToken keeps the List<ATGeocode> element type; this uses plain Gson with no
            // Instant adapter.
            val listType = object : TypeToken<List<ATGeocode>>() {}.type
            Gson().fromJson(bodyString, listType)
        } catch (e: Exception) {
            null
        }
        return AlgoApiResponse(
            checksum = response.headers[CHECKSUM_HEADER],
            totalCount = response.headers[TOTAL_COUNT_HEADER],
            responseStatusCode = response.status,
            body = bodyObject,
        )
    }

    // Reuses the previous response while the server's checksum still matches it
    override suspend fun getLocationsLayer(
        previousAlgoApiResponse: AlgoApiResponse<FeatureCollection?>?,
        query: String,
        referenceLatitude: Double?,
        referenceLongitude: Double?
    ): AlgoApiResponse<FeatureCollection?> {
        // First call: fetch directly.
        if (previousAlgoApiResponse == null) return fetchLocationsLayer(
            query,
            referenceLatitude,
            referenceLongitude
        )
        // With a checksum, the let returns the previous response on a HEAD match and a GET
        // otherwise. A null checksum skips the let, and the elvis fetches.
        return previousAlgoApiResponse.checksum?.let { checksum ->
            if (headLocationsLayer(query, referenceLatitude, referenceLongitude, checksum))
                previousAlgoApiResponse
            else fetchLocationsLayer(query, referenceLatitude, referenceLongitude) ?: return@let null
        } ?: fetchLocationsLayer(query, referenceLatitude, referenceLongitude)
        ?: fetchLocationsLayer(query, referenceLatitude, referenceLongitude)
    }

    // Same LOCATIONS URL as locationsRequestBuilder, but it asks for GeoJSON. Unlike that builder,
    // it omits null reference coordinates instead of sending fixed fallbacks.
    private fun HttpRequestBuilder.locationsLayerRequestBuilder(
        query: String,
        referenceLatitude: Double?,
        referenceLongitude: Double?
    ) {
        header(HttpHeaders.Accept, "application/geo+json")
        url(ServiceRoutes.LOCATIONS)
        parameter("query", query)
        if (referenceLatitude != null) {
            parameter("referenceLatitude", referenceLatitude)
        }

        if (referenceLongitude != null) {
            parameter("referenceLongitude", referenceLongitude)
        }
    }

    // HEADs the locations layer query.
    private suspend fun headLocationsLayer(
        query: String,
        referenceLatitude: Double?,
        referenceLongitude: Double?,
        checksum: String
    ): Boolean {
        val response: HttpResponse = HttpStatement(
            HttpRequestBuilder().apply {
                locationsLayerRequestBuilder(
                    query,
                    referenceLatitude,
                    referenceLongitude
                )
                method = HttpMethod.Head
            }, client
        ).execute()
        // Same inverted comparison as headLocations: a missing header gives false.
        return !(try {
            response.headers[CHECKSUM_HEADER]
        } catch (e: Exception) {
            null
        }
                != checksum)
    }

    // GETs the GeoJSON locations layer.
    private suspend fun fetchLocationsLayer(
        query: String,
        referenceLatitude: Double?,
        referenceLongitude: Double?
    ): AlgoApiResponse<FeatureCollection?> {
        val response: HttpResponse = HttpStatement(
            HttpRequestBuilder().apply {
                locationsLayerRequestBuilder(
                    query,
                    referenceLatitude,
                    referenceLongitude
                )
                method = HttpMethod.Get
            }, client
        ).execute()
        val bodyString: String = response.body()
        val bodyObject: FeatureCollection? = try {
            // Malformed GeoJSON yields a null body.
            FeatureCollection.fromJson(bodyString)
        } catch (e: Exception) {
            null
        }
        return AlgoApiResponse(
            checksum = response.headers[CHECKSUM_HEADER],
            totalCount = response.headers[TOTAL_COUNT_HEADER],
            responseStatusCode = response.status,
            body = bodyObject,
        )
    }


    /**
     * postRoutes makes a post request to the Routes endpoint to get a list of features representing a route request
     * @param routeRequest required, the object that will turn into JSON for a body in the post request
     * @return the Algo API's response to the route request
     */
    override suspend fun postRoutes(routeRequest: ATRouteRequest): AlgoApiResponse<FeatureCollection?> {
        // Always sends the request; there is no previous-response check, though any checksum
        // header still comes back in the result.
        val response = client.post {
            header(HttpHeaders.Accept, "application/geo+json")
            url(ServiceRoutes.ROUTES)
            // The body is the request serialized by toJson; contentType below labels it as JSON,
            // while Accept asks for GeoJSON back.
            setBody(routeRequest.toJson())
            contentType(ContentType.Application.Json)
        }
        val responseString = response.body<String>()
        val featureCollection = try {
            // A malformed response gives a null body, and the status is kept.
            FeatureCollection.fromJson(responseString)
        } catch (e: Exception) {
            null
        }
        val checksum = response.headers[CHECKSUM_HEADER]
        val totalCount = response.headers[TOTAL_COUNT_HEADER]
        return AlgoApiResponse(checksum, totalCount, response.status, featureCollection)
    }

    /**
     * getMessageSignsLayer makes a get request to the MessageSigns endpoint and reads the response
     * as geojson text
     * @param previousAlgoApiResponse pass in your previous algo api response if you already have one so that you can
     * use this method to save as much bandwidth as possible. Make this as null if this is your first time pulling the
     * message signs layer from the API. null is allowed.
     * @param latitude latitude sent with the request. null is allowed.
     * @param longitude longitude sent with the request. null is allowed.
     * @param radius radius sent with the request. null is allowed.
     * @param city only input if you are performing a city lookup. null is allowed.
     * @param county only input if you are performing a county lookup. null is allowed.
     * @param place only input if you are performing a place lookup. null is allowed.
     * @param region input a list of regions you want the data to come from. null is allowed.
     * @param skip only input if you want to skip the first n elements of the complete list
     * of message sign features. null is allowed.
     * @param take only input if you want to only include the first n elements of the complete list of
     * message sign features (accounting for skip if you input skip). null is allowed.
     */
    override suspend fun getMessageSignsLayer(
        previousAlgoApiResponse: AlgoApiResponse<FeatureCollection?>?,
        latitude: Double?,
        longitude: Double?,
        radius: Double?,
        city: String?,
        county: String?,
        place: String?,
        region: List<ATRegion>?,
        skip: Int?,
        take: Int?,
    ): AlgoApiResponse<FeatureCollection?> {
        // === null tests the reference itself; for null it behaves the same as == null.
        if (previousAlgoApiResponse === null){
            //if the previous api response hasnt been acquired, just get it
            return fetchSignsLayer(latitude, longitude, radius, city,
                county, place, region, skip, take)
        } else {
            //if the previous api response has been acquired, check if the checksum changed, just to be certain
            //and if it hasnt then return the old response without doing anything else to save bandwidth.
            val checksum = previousAlgoApiResponse.checksum ?: return fetchSignsLayer(latitude, longitude, radius,
                city, county, place, region, skip, take)
            // Same query as the GET, so the stored checksum is comparable.
            val matches = headChecksumMatches(latitude, longitude, radius, city, county, place,
                region, skip, take, checksum)
            if (matches) {
                return previousAlgoApiResponse
            }
            // A mismatch or a missing header: fetch anew.
            return fetchSignsLayer(latitude, longitude, radius, city,
                county, place, region, skip, take)
        }
    }

    /**
     * Builds the common request parameters for message signs GET/HEAD requests
     */
    private fun HttpRequestBuilder.buildSignsRequest(
        latitude: Double?,
        longitude: Double?,
        radius: Double?,
        city: String?,
        county: String?,
        place: String?,
        region: List<ATRegion>?,
        skip: Int?,
        take: Int?,
    ) {
        // GeoJSON is accepted for both the HEAD and the GET.
        header(HttpHeaders.Accept, "application/geo+json")
        url(ServiceRoutes.MESSAGE_SIGNS)
        // Each let adds its parameter only when the value is non-null.
        latitude?.let { parameter("latitude", it) }
        longitude?.let { parameter("longitude", it) }
        radius?.let { parameter("radius", it) }
        city?.let { parameter("city", it) }
        county?.let { parameter("county", it) }
        place?.let { parameter("place", it) }
        // One region parameter per element; an empty list adds none.
        region?.forEach { parameter("region", it) }
        skip?.let { parameter("skip", it) }
        take?.let { parameter("take", it) }
    }

    /**
     * Issues a HEAD request and checks if the checksum header matches the given checksum
     * @return true if the checksums match (no need to fetch full data), false otherwise
     */
    private suspend fun headChecksumMatches(
        latitude: Double?,
        longitude: Double?,
        radius: Double?,
        city: String?,
        county: String?,
        place: String?,
        region: List<ATRegion>?,
        skip: Int?,
        take: Int?,
        checksum: String
    ): Boolean {
        // prepareRequest with a block builds the statement without sending it; execute below sends
        // it.
        val httpStatement = client.prepareRequest {
            buildSignsRequest(latitude, longitude, radius, city, county, place, region, skip, take)
            method = HttpMethod.Head
        }
        val response = httpStatement.execute()
        val responseChecksum: String? = try {
            response.headers[CHECKSUM_HEADER]
        } catch (e: Exception) {
            null
        }
        // A missing header counts as a mismatch.
        return responseChecksum != null && responseChecksum == checksum
    }

    /**
     * Issues a GET request and returns the full response as an AlgoApiResponse
     */
    private suspend fun fetchSignsLayer(
        latitude: Double?,
        longitude: Double?,
        radius: Double?,
        city: String?,
        county: String?,
        place: String?,
        region: List<ATRegion>?,
        skip: Int?,
        take: Int?,
    ): AlgoApiResponse<FeatureCollection?> {
        // Same builder as headChecksumMatches, switched to GET.
        val httpStatement = client.prepareRequest {
            buildSignsRequest(latitude, longitude, radius, city, county, place, region, skip, take)
            method = HttpMethod.Get
        }
        val response = httpStatement.execute()
        // Read as text first, so the parse can fail on its own.
        val responseString = response.body<String>()
        val featureCollection = try {
            // Malformed GeoJSON yields a null body.
            FeatureCollection.fromJson(responseString)
        } catch (e: Exception) {
            null
        }
        val checksum = response.headers[CHECKSUM_HEADER]
        val totalCount = response.headers[TOTAL_COUNT_HEADER]
        return AlgoApiResponse(checksum, totalCount, response.status, featureCollection)
    }



    //Routes/id
    override suspend fun getRoutesById(
        previousAlgoApiResponse: AlgoApiResponse<FeatureCollection?>?,
        id: String,
    ): AlgoApiResponse<FeatureCollection?> {
        // A null previous response means a first call.
        when (previousAlgoApiResponse) {
            null -> {
                //call regular get and return with checksum
                return getRoutesByIdGetCall(id)
            }
            else -> {
                // Read once into a local val, so it smart-casts to String after the null check
                // below.
                val previousChecksum = previousAlgoApiResponse.checksum

                if (previousChecksum == null) {
                    //no previous checksum to compare against
                    //call regular get and return with checksum
                    return getRoutesByIdGetCall(id)

                } else {
                    //Head call checksum vs fresh checksum
                    val calledHead = getRoutesByIdHeadCall(id, previousChecksum)

                    // calledHead is a plain Boolean here, so != true is the same as !calledHead.
                    return if (calledHead != true) {
                        //head checksum differed or missing - make regular get with fresh checksum and total count
                        getRoutesByIdGetCall(id)
                    } else {//checksums matched, return previous object
                        previousAlgoApiResponse
                    }
                }
            }

        }
    }

    // The route id goes into the path after ROUTES, so id "r1" gives ROUTES/r1. There is no query
    // and no Authorization header.
    private suspend fun getRoutesByIdGetCall(id: String): AlgoApiResponse<FeatureCollection?> {
        // urlString sets the URL; the block only adds the Accept header.
        val response = client.get( //use ktor
            urlString ="${ServiceRoutes.ROUTES}/$id",
        ) {
            headers {
                append(HttpHeaders.Accept, "application/geo+json")
            }

        }
        // Body read as text first.
        val rawBody: String = response.call.body()
        val data = try {
            // Malformed GeoJSON yields a null body.
            FeatureCollection.fromJson(rawBody)
        } catch (e: Exception) {
            null
        }
        val xChecksumHeader = response.headers[CHECKSUM_HEADER]
        val xTotalCountHeaderValue = response.headers[TOTAL_COUNT_HEADER]
        val statusCode = response.status
        return AlgoApiResponse(
            checksum = xChecksumHeader, //may be null
            totalCount = xTotalCountHeaderValue,
            responseStatusCode = statusCode,
            body = data,
        )
    }

    // Mirrors the GET's URL and Accept header, so the checksum describes the same resource.
    private suspend fun getRoutesByIdHeadCall(id: String, checksum: String): Boolean {
        //Head call checksum vs fresh checksum
        val response = client.head( //use ktor
            urlString ="${ServiceRoutes.ROUTES}/$id"
        ) {
            headers {
                append(HttpHeaders.Accept, "application/geo+json")
            }
        }

        //try to get checksum header
        val responseChecksum = try {
            response.headers[CHECKSUM_HEADER]
        } catch (e: Exception) {
            null
        }

        // Three outcomes: missing header gives false, equal gives true, different gives false.
        return when {
            responseChecksum == null -> {//no checksum header
                false
            }
            responseChecksum == checksum -> {//match
                true
            } else -> {//head checksum differed from previous object return false
            false
            }
        }
    }
        //Routes/id/TrafficEvents
        override suspend fun getRoutesTrafficEvents(
            previousAlgoApiResponse: AlgoApiResponse<Feature?>?,
            id: String,
        ): AlgoApiResponse<Feature?> {

                // A null previous response means a first call.
                when (previousAlgoApiResponse) {
                    null -> {
                        //call regular get and return with checksum
                        return getRoutesTrafficEventsGetCall(id)
                    }

                    else -> {
                        // A local val, so it smart-casts to String after the null check.
                        val previousChecksum = previousAlgoApiResponse.checksum

                        if (previousChecksum == null) {
                            //no previous checksum to compare against
                            //call regular get and return with checksum
                            return getRoutesTrafficEventsGetCall(id)

                        } else {
                            //Head call checksum vs fresh checksum
                            val calledHead = getRoutesTrafficEventsHeadCall(id, previousChecksum)

                            // On a Boolean, != true is a plain negation.
                            return if (calledHead != true) {
                                //head checksum differed or missing - make regular get with fresh checksum and total count
                                getRoutesTrafficEventsGetCall(id)
                            } else {//checksums matched, return previous object
                                previousAlgoApiResponse
                            }
                        }
                    }
                }

        }

        // Same path as the TrafficEvents layer request, but it asks for application/json and
        // parses a single Feature rather than a collection.
        private suspend fun getRoutesTrafficEventsGetCall(id: String): AlgoApiResponse<Feature?> {
            val response = client.get( //use ktor
                urlString ="${ServiceRoutes.ROUTES}/$id/TrafficEvents"
            ) {
                headers {
                    append(HttpHeaders.Accept, "application/json")
                }

            }
            val rawBody: String = response.call.body()
            // Feature.fromJson parses one GeoJSON feature; a failure yields null.
            val data = try {
                Feature.fromJson(rawBody)
            } catch (e: Exception) {
                e.message
                null
            }
            val xChecksumHeader = response.headers[CHECKSUM_HEADER]
            val xTotalCountHeaderValue = response.headers[TOTAL_COUNT_HEADER]
            val statusCode = response.status
            return AlgoApiResponse(
                checksum = xChecksumHeader, //may be null
                totalCount = xTotalCountHeaderValue,
                responseStatusCode = statusCode,
                body = data,
            )
        }

        // The HEAD uses the same URL and Accept header as the GET.
        private suspend fun getRoutesTrafficEventsHeadCall(id: String,checksum: String): Boolean {
            //Head call checksum vs fresh checksum
            val response = client.head( //use ktor
                urlString ="${ServiceRoutes.ROUTES}/$id/TrafficEvents"
            ) {

                headers {
                    append(HttpHeaders.Accept, "application/json")
                }
            }

            //try to get checksum header
            val responseChecksum = try {
                response.headers[CHECKSUM_HEADER]
            } catch (e: Exception) {
                null
            }

            // Only a present, equal header counts as unchanged.
            return when {
                responseChecksum == null -> {//no checksum header
                    false
                }
                responseChecksum == checksum -> {//match
                    true
                } else -> {//head checksum differed from previous object return false
                false
                }
            }
        }



    // The request logic lives in local functions. Both share buildRequest, so the HEAD and the GET
    // use the same URL and Accept header.
    override suspend fun getRoutesTrafficEventsLayer(
        previousAlgoApiResponse: AlgoApiResponse<FeatureCollection?>?,
        id: String
    ): AlgoApiResponse<FeatureCollection?> {
        // Same path as getRoutesTrafficEvents but with a GeoJSON Accept header, so the body is
        // parsed as a FeatureCollection.
        fun buildRequest(builder: HttpRequestBuilder, id: String) {
            builder.header(HttpHeaders.Accept, "application/geo+json")
            builder.url("${ServiceRoutes.ROUTES}/$id/TrafficEvents")
        }

        // True when the server still reports the checksum of the cached response
        suspend fun headCall(id: String, checksum: String): Boolean {
            // client.head runs buildRequest on the request being sent.
            val response = client.head { buildRequest(this, id) }
            val serverChecksum = try {
                response.headers[CHECKSUM_HEADER]
            } catch (e: Exception) {
                null
            }
            // A missing header means refetch.
            return serverChecksum != null && serverChecksum == checksum
        }

        suspend fun getCall(id: String): AlgoApiResponse<FeatureCollection?> {
            val response = client.get { buildRequest(this, id) }
            // Read as text, so the parse can fail on its own.
            val text = response.body<String>()
            val collection = try {
                // Malformed GeoJSON yields a null body.
                FeatureCollection.fromJson(text)
            } catch (e: Exception) {
                null
            }
            return AlgoApiResponse(
                response.headers[CHECKSUM_HEADER],
                response.headers[TOTAL_COUNT_HEADER],
                response.status,
                collection
            )
        }

        // First call: fetch.
        return if (previousAlgoApiResponse == null) {
            getCall(id)
        } else {
            // A non-null checksum lets the HEAD choose between the previous response and a GET. A
            // null one makes the let yield null, and the elvis fetches.
            previousAlgoApiResponse.checksum?.let {
                if (headCall(id, it)) {
                    previousAlgoApiResponse
                } else {
                    getCall(id)
                }
            } ?: getCall(id) ?: getCall(id)
        }
    }

    // Cameras along a route, with the HEAD-then-GET decision and accessToken sent on both
    // requests. The HEAD is a local function and the GET a class method.
    override suspend fun getRoutesCameras(
        previousAlgoApiResponse: AlgoApiResponse<List<ATCamera>?>?,
        accessToken: String?,
        id: String
    ): AlgoApiResponse<List<ATCamera>?> {
        // True when the server still reports the checksum of the cached response
        suspend fun headCall(id: String, accessToken: String?, checksum: String): Boolean {
            // Reuses getRoutesCamerasBuildRequest, the GET's builder, so the URL and headers
            // match.
            val response = client.head { getRoutesCamerasBuildRequest(this, id, accessToken) }
            val serverChecksum = try {
                response.headers[CHECKSUM_HEADER]
            } catch (e: Exception) {
                null
            }
            return serverChecksum != null && serverChecksum == checksum
        }

        // First call: fetch.
        return if (previousAlgoApiResponse == null) {
            getRoutesCamerasGetCall(id, accessToken)
        } else {
            // A null checksum skips the let, and the elvis then fetches.
            previousAlgoApiResponse.checksum?.let {
                if (headCall(id, accessToken, it)) {
                    previousAlgoApiResponse
                } else {
                    getRoutesCamerasGetCall(id, accessToken)
                }
            } ?: getRoutesCamerasGetCall(id, accessToken) ?: getRoutesCamerasGetCall(id, accessToken)
        }
    }

    // Path ROUTES/<id>/Cameras, with no query parameters.
    private fun getRoutesCamerasBuildRequest(builder: HttpRequestBuilder, id: String, accessToken: String?) {
        builder.headers {
            append(HttpHeaders.Accept, "application/json")
            // A Bearer header is sent only when a token is given.
            accessToken?.also { append(HttpHeaders.Authorization, "Bearer $it") }
        }
        builder.url("${ServiceRoutes.ROUTES}/$id/Cameras")
    }

    private suspend fun getRoutesCamerasGetCall(
        id: String,
        accessToken: String?,
    ): AlgoApiResponse<List<ATCamera>?> {

        // prepareRequest followed by execute sends a GET configured by the shared builder.
        val response =
            client.prepareRequest {
                getRoutesCamerasBuildRequest(this, id, accessToken)
                method = HttpMethod.Get
            }.execute()
        // Body read as text first.
        val response_string = response.call.body<String>()
        var response_cameras: List<ATCamera>? = null
        try {
            // Plain Gson; a failure leaves response_cameras null.
            response_cameras = Gson().fromJson(
                response_string,
                object : TypeToken<List<ATCamera>>() {}.type
            )
        } catch (_: Exception) {

        }
        val checksumReturned: String? = response.headers.get(CHECKSUM_HEADER)
        val totalcountReturned = response.headers.get(TOTAL_COUNT_HEADER)
        return AlgoApiResponse(
            checksum = checksumReturned,
            totalCount = totalcountReturned,
            responseStatusCode = response.status,
            body = response_cameras
        )
    }

    // HEAD-then-GET for the camera layer of a route.
    override suspend fun getRoutesCamerasLayer(
        previousAlgoApiResponse: AlgoApiResponse<FeatureCollection?>?,
        accessToken: String?,
        id: String
    ): AlgoApiResponse<FeatureCollection?> {
        // Reuse the previous response while the server's checksum still matches it.
        if (previousAlgoApiResponse != null) {
            // let is inline, so each return inside it leaves getRoutesCamerasLayer; the elvis
            // return runs only for a null checksum.
            previousAlgoApiResponse.checksum?.let {
                if (getRoutesCamerasLayerHeadCall(id, accessToken, it)) {
                    return previousAlgoApiResponse
                } else {
                    return getRoutesCamerasLayerGetCall(id, accessToken)
                }
            } ?: return getRoutesCamerasLayerGetCall(id, accessToken)
        }
        // Reached only when previousAlgoApiResponse is null.
        return getRoutesCamerasLayerGetCall(id, accessToken)
    }

    // Path ROUTES/<id>/Cameras/Layer, with a GeoJSON Accept header.
    private fun getRoutesCamerasLayerBuildRequest(
        builder: HttpRequestBuilder,
        id: String?,
        accessToken: String?,
    ) {
        builder.headers {
            append(HttpHeaders.Accept, "application/geo+json")
            accessToken?.let { append(HttpHeaders.Authorization, "Bearer $it") }
        }
        builder.url("${ServiceRoutes.ROUTES}/" + id + "/Cameras/Layer")
    }

    private suspend fun getRoutesCamerasLayerHeadCall(
        id: String?,
        accessToken: String?,
        checksum: String
    ): Boolean {
        val response =
            client.prepareRequest {
                getRoutesCamerasLayerBuildRequest(this, id, accessToken)
                method = HttpMethod.Head
            }.execute()

        return try {
            // checksum is non-null, so a missing header compares unequal and returns false.
            response.headers[CHECKSUM_HEADER] == checksum
        } catch (ignore: Exception) {
            false
        }
    }

    // GET counterpart of the layer HEAD, with the same builder.
    private suspend fun getRoutesCamerasLayerGetCall(
        id: String?,
        accessToken: String?,
    ): AlgoApiResponse<FeatureCollection?> {

        val response =
            client.prepareRequest {
                getRoutesCamerasLayerBuildRequest(this, id, accessToken)
                method = HttpMethod.Get
            }.execute()
        // Body read as text first.
        val response_string = response.call.body<String>()
        var response_featureCollection: FeatureCollection? = null
        try {
            // Malformed GeoJSON leaves the collection null.
            response_featureCollection = FeatureCollection.fromJson(response_string)
        } catch (_: Exception) {

        }
        val checksumReturned: String? = response.headers.get(CHECKSUM_HEADER)
        val totalcountReturned = response.headers.get(TOTAL_COUNT_HEADER)
        return AlgoApiResponse(
            checksum = checksumReturned,
            totalCount = totalcountReturned,
            responseStatusCode = response.status,
            body = response_featureCollection
        )
    }

    // Same shape as getRoutesCamerasLayer, for a single ATVideoboard.
    override suspend fun getRoutesVideoboard(
        previousAlgoApiResponse: AlgoApiResponse<ATVideoboard?>?,
        accessToken: String?,
        id: String
    ): AlgoApiResponse<ATVideoboard?> {
        if (previousAlgoApiResponse != null) {
            // let is inline, so these returns leave getRoutesVideoboard directly.
            previousAlgoApiResponse.checksum?.let {
                if (headRoutesVideoboard(id, accessToken, it)) {
                    return previousAlgoApiResponse
                } else {
                    return getRoutesVideoboardCall(id, accessToken)
                }
            } ?: return getRoutesVideoboardCall(id, accessToken)
        }
        // Reached only when previousAlgoApiResponse is null.
        return getRoutesVideoboardCall(id, accessToken)
    }


    // Extension used by both the HEAD and the GET; the path is ROUTES/<routeId>/Videoboard.
    private fun HttpRequestBuilder.buildRoutesVideoboardRequest(routeId: String, accessToken: String?){
        headers{
            append(HttpHeaders.Accept, "application/json")
            // Authorization is sent only when a token is given.
            if (accessToken != null) append(HttpHeaders.Authorization, "Bearer $accessToken")
        }
        url("${ServiceRoutes.ROUTES}/${routeId}/Videoboard")
    }

    private suspend fun headRoutesVideoboard(
        routeId: String,
        accessToken: String?,
        checksum: String
    ): Boolean {
        // Written from inside the lambda below; stays null when the header is absent or reading it
        // throws.
        var checksumHeader: String? = null
        // The chain builds the request, wraps it in an HttpStatement, sends it, and then reads the
        // header.
        HttpRequestBuilder()
            .apply {
                this.buildRoutesVideoboardRequest(routeId, accessToken)
                this.method = HttpMethod.Head
            }
            .let {
                HttpStatement(it, client)
            }.execute()
            .let {
                // Any exception leaves checksumHeader null, which the return treats as a change.
                try {checksumHeader = it.headers[CHECKSUM_HEADER]}
                catch (_: Exception) {}
            }
        return checksumHeader != null && checksumHeader == checksum
    }

    // GET built with the same chained style as the HEAD.
    private suspend fun getRoutesVideoboardCall(
        routeId: String,
        accessToken: String?
    ): AlgoApiResponse<ATVideoboard?>{
        HttpRequestBuilder()
            .apply {
                this.buildRoutesVideoboardRequest(routeId, accessToken)
                this.method = HttpMethod.Get
            }
            .let { HttpStatement(it, client) }
            .execute()
            .let { statement ->
                val responseText: String = statement.call.body()
                // Uses a TypeToken of nullable ATVideoboard with plain Gson; a failure yields
                // null.
                val item = try{ Gson().fromJson<ATVideoboard?>(responseText, object: TypeToken<ATVideoboard?>(){}.type) } catch (e: Exception){ null }
                val checksum = statement.headers.get(CHECKSUM_HEADER)
                val totalCount = statement.headers.get(TOTAL_COUNT_HEADER)
                AlgoApiResponse(checksum, totalCount, statement.status, item)
            }.let {
                // The final let returns the built response from the function.
                return it
            }
    }

    // HEAD-then-GET for state facilities, filtered by name, city, county, place, skip and take.
    override suspend fun getStateFacilities(previousAlgoApiResponse: AlgoApiResponse<FeatureCollection?>?, name: String?, city: String?, county: String?, place: String?, skip: Int?, take: Int?): AlgoApiResponse<FeatureCollection?> {
        if (previousAlgoApiResponse == null){
            return getStateFacilitiesCall(name, city, county, place, skip, take)
        } else {
            // Only a non-null checksum allows the HEAD check.
            val checksum = previousAlgoApiResponse.checksum
            if (checksum == null){
                return getStateFacilitiesCall(name, city, county, place, skip, take)
            } else {
                // A HEAD match returns the previous response; otherwise a GET.
                return if (headStateFacilities(name, city, county, place, skip, take, checksum)) previousAlgoApiResponse else getStateFacilitiesCall(name, city, county, place, skip, take)
            }
        }
    }

    // Unlike the other filtered builders, there are no coordinates or region; name is a filter of
    // its own. Each value is sent only when non-null.
    private fun HttpRequestBuilder.buildStateFacilitiesRequest(name: String?, city: String?, county: String?, place: String?, skip: Int?, take: Int?){
        header(HttpHeaders.Accept, "application/geo+json")
        url(ServiceRoutes.STATE_FACILITIES)
        if (name != null) parameter("name", name)
        if (city != null) parameter("city", city)
        if (county != null) parameter("county", county)
        if (place != null) parameter("place", place)
        if (skip != null) parameter("skip", skip)
        if (take != null) parameter("take", take)
    }

    private suspend fun headStateFacilities(name: String?, city: String?, county: String?, place: String?, skip: Int?, take: Int?, checksum: String): Boolean {
        // Set by the lambda below; null when the header is missing or reading it fails.
        var checksumHeader: String? = null
        HttpRequestBuilder()
            .apply {
                this.buildStateFacilitiesRequest(name, city, county, place, skip, take)
                this.method = HttpMethod.Head
            }
            .let {
                HttpStatement(it, client)
            }.execute()
            .let {
                try {checksumHeader = it.headers[CHECKSUM_HEADER]}
                catch (_: Exception) {}
            }
        // A null header never matches, so it counts as a change.
        return checksumHeader != null && checksumHeader == checksum
    }

    // GET with the same builder as headStateFacilities.
    private suspend fun getStateFacilitiesCall(name: String?, city: String?, county: String?, place: String?, skip: Int?, take: Int?): AlgoApiResponse<FeatureCollection?> {
        HttpRequestBuilder()
            .apply {
                this.buildStateFacilitiesRequest(name, city, county, place, skip, take)
                this.method = HttpMethod.Get
            }
            .let {
                HttpStatement(it, client)
            }.execute()
            .let { statement ->
                val responseText: String = statement.body()
                // Malformed GeoJSON yields a null body.
                val item = try{ FeatureCollection.fromJson(responseText) } catch (e: Exception){ null }
                val checksum = statement.headers[CHECKSUM_HEADER]
                val totalCount = statement.headers[TOTAL_COUNT_HEADER]
                // return inside the inline let exits getStateFacilitiesCall with the response.
                return AlgoApiResponse(checksum, totalCount, statement.status, item)
            }
    }


    // Reuses the previous response when the server's checksum still matches it
    override suspend fun getTravelerInformationSystems(
        previousAlgoApiResponse: AlgoApiResponse<FeatureCollection?>?
    ): AlgoApiResponse<FeatureCollection?> {
        // First call: fetch.
        if (previousAlgoApiResponse == null) {
            return getTravelerInformationSystemsGetCall()
        }

        // The elvis return fetches when no checksum was stored.
        val checksum = previousAlgoApiResponse.checksum
            ?: return getTravelerInformationSystemsGetCall()

        // Server checksum unchanged: reuse the previous response.
        if (getTravelerInformationSystemsHeadCall(checksum)) {
            return previousAlgoApiResponse
        }

        // A mismatch or a missing header: refetch.
        return getTravelerInformationSystemsGetCall()
    }

    // No filters, only Accept and the URL, so the HEAD and the GET differ only in method.
    private fun getTravelerInformationSystemsBuildRequest(requestBuilder: HttpRequestBuilder) {
        requestBuilder.header(HttpHeaders.Accept, "application/geo+json")

        requestBuilder.url(ServiceRoutes.TRAVELER_INFORMATION_SYSTEMS)
    }

    private suspend fun getTravelerInformationSystemsHeadCall(checksum: String): Boolean {
        val requestBuilder = HttpRequestBuilder()

        getTravelerInformationSystemsBuildRequest(requestBuilder)

        // The only difference from the GET.
        requestBuilder.method = HttpMethod.Head

        val response: HttpResponse = HttpStatement(requestBuilder, client).execute()

        val headerChecksum: String? = try {
            response.headers[CHECKSUM_HEADER]
        } catch (e: Exception) {
            null
        }

        // A missing header gives false.
        return (headerChecksum != null) && (checksum == headerChecksum)
    }

    private suspend fun getTravelerInformationSystemsGetCall(): AlgoApiResponse<FeatureCollection?> {
        val requestBuilder = HttpRequestBuilder()

        getTravelerInformationSystemsBuildRequest(requestBuilder)

        requestBuilder.method = HttpMethod.Get

        val response: HttpResponse = HttpStatement(requestBuilder, client).execute()

        // Body read as text first.
        val body: String = response.body()

        val bodyData: FeatureCollection? = try {
            // Malformed GeoJSON yields a null body.
            FeatureCollection.fromJson(body)
        } catch (e: Exception) {
            null
        }

        val checksum: String? = response.headers[CHECKSUM_HEADER]

        val totalResults: String? = response.headers[TOTAL_COUNT_HEADER]

        return AlgoApiResponse(
            checksum,
            totalResults,
            response.status,
            bodyData,
        )
    }

    // Reuses the previous response when the server's checksum still matches it
    override suspend fun getWeatherAlertsActive(
        previousAlgoApiResponse: AlgoApiResponse<List<CWAlert>?>?,
        latitude: Double?,
        longitude: Double?,
        radius: Double?,
        area: List<CWAreaAbbreviation>?,
        zone: List<String>?,
        severity: List<CWSeverity>?,
        group: List<CWAlertCategoryGroup>?,
        skip: Int?,
        take: Int?,
        includeGeometry: Boolean?
    ): AlgoApiResponse<List<CWAlert>?> {
        // First call: fetch.
        if (previousAlgoApiResponse == null) {
            return getWeatherAlertsActiveGetCall(
                latitude, longitude, radius, area, zone, severity, group, skip, take, includeGeometry,
            )
        }

        // The elvis return fetches when no checksum was stored.
        val checksum = previousAlgoApiResponse.checksum
            ?: return getWeatherAlertsActiveGetCall(
                latitude, longitude, radius, area, zone, severity, group, skip, take, includeGeometry,
            )

        // Same arguments as the GET, so the checksum compared is for the same query.
        if (getWeatherAlertsActiveHeadCall(
                latitude,
                longitude,
                radius,
                area,
                zone,
                severity,
                group,
                skip,
                take,
                includeGeometry,
                checksum,
            )
        ) {
            // Server checksum unchanged: reuse.
            return previousAlgoApiResponse
        }

        // A mismatch or a missing header: refetch.
        return getWeatherAlertsActiveGetCall(
            latitude,
            longitude,
            radius,
            area,
            zone,
            severity,
            group,
            skip,
            take,
            includeGeometry,
        )
    }

    // Shared by getWeatherAlertsActiveHeadCall and getWeatherAlertsActiveGetCall. It differs from
    // getWeatherAlertLayerBuildRequest only in its Accept header and URL.
    private fun getWeatherAlertsActiveBuildRequest(
        requestBuilder: HttpRequestBuilder,
        latitude: Double?,
        longitude: Double?,
        radius: Double?,
        area: List<CWAreaAbbreviation>?,
        zone: List<String>?,
        severity: List<CWSeverity>?,
        group: List<CWAlertCategoryGroup>?,
        skip: Int?,
        take: Int?,
        includeGeometry: Boolean?
    ) {
        // Asks for a JSON alert list, where the layer builder asks for GeoJSON.
        requestBuilder.header(HttpHeaders.Accept, "application/json")

        requestBuilder.url(ServiceRoutes.WEATHER_ALERT_ACTIVE)

        if (latitude != null) {
            requestBuilder.parameter("latitude", latitude)
        }

        if (longitude != null) {
            requestBuilder.parameter("longitude", longitude)
        }

        if (radius != null) {
            requestBuilder.parameter("radius", radius)
        }

        // One area parameter per element, so two areas give area=X&area=Y; an empty list adds
        // none.
        if (area != null) {
            for (item in area) {
                requestBuilder.parameter("area", item)
            }
        }

        // Zone strings go out as given, one parameter each.
        if (zone != null) {
            for (item in zone) {
                requestBuilder.parameter("zone", item)
            }
        }

        if (severity != null) {
            for (item in severity) {
                requestBuilder.parameter("severity", item)
            }
        }

        if (group != null) {
            for (item in group) {
                requestBuilder.parameter("group", item)
            }
        }

        if (skip != null) {
            requestBuilder.parameter("skip", skip)
        }

        if (take != null) {
            requestBuilder.parameter("take", take)
        }

        // includeGeometry is sent as true or false, and only when non-null.
        if (includeGeometry != null) {
            requestBuilder.parameter("includeGeometry", includeGeometry)
        }
    }




    // Returns true when the server still reports the given checksum, i.e. the data is unchanged.
    private suspend fun getWeatherAlertLayerHeadCall(
        latitude: Double?,
        longitude: Double?,
        radius: Double?,
        area: List<CWAreaAbbreviation>?,
        zone: List<String>?,
        severity: List<CWSeverity>?,
        group: List<CWAlertCategoryGroup>?,
        skip: Int?,
        take: Int?,
        includeGeometry: Boolean?,
        checksum: String
    ): Boolean {
        val requestBuilder = HttpRequestBuilder()
        // Uses the layer builder, so the checksum compared is that of the GeoJSON layer, not the
        // active-alerts list.
        getWeatherAlertLayerBuildRequest(
            requestBuilder,
            latitude,
            longitude,
            radius,
            area,
            zone,
            severity,
            group,
            skip,
            take,
            includeGeometry
        )
        requestBuilder.method = HttpMethod.Head
        val request = HttpStatement(requestBuilder, client)
        val response = request.execute()
        val headerChecksum = try {
            response.headers[CHECKSUM_HEADER]
        } catch (e: Exception) {
            null
        }
        // A missing header gives false.
        return headerChecksum != null && headerChecksum == checksum
    }

    // GET counterpart of getWeatherAlertsActiveHeadCall, built with the same builder.
    private suspend fun getWeatherAlertsActiveGetCall(
        latitude: Double?,
        longitude: Double?,
        radius: Double?,
        area: List<CWAreaAbbreviation>?,
        zone: List<String>?,
        severity: List<CWSeverity>?,
        group: List<CWAlertCategoryGroup>?,
        skip: Int?,
        take: Int?,
        includeGeometry: Boolean?
    ): AlgoApiResponse<List<CWAlert>?> {
        val requestBuilder = HttpRequestBuilder()
        getWeatherAlertsActiveBuildRequest(
            requestBuilder,
            latitude,
            longitude,
            radius,
            area,
            zone,
            severity,
            group,
            skip,
            take,
            includeGeometry
        )
        requestBuilder.method = HttpMethod.Get
        val request = HttpStatement(requestBuilder, client)
        val response = request.execute()
        // Body read as text first.
        val bodyAsString = response.call.body<String>()
        val body = try {
            // Instant-aware Gson; one bad element nulls the whole list.
            instantTypeAdapterGson().fromJson<List<CWAlert>>(
                bodyAsString,
                object : TypeToken<List<CWAlert>>() {}.type
            )
        } catch (e: Exception) {
            null
        }
        val checksum = response.headers[CHECKSUM_HEADER]
        val totalCount = response.headers[TOTAL_COUNT_HEADER]
        return AlgoApiResponse(checksum, totalCount, response.status, body)
    }

    // Returns true when the server still reports the given checksum, i.e. the data is unchanged.
    private suspend fun getWeatherAlertsActiveHeadCall(
        latitude: Double?,
        longitude: Double?,
        radius: Double?,
        area: List<CWAreaAbbreviation>?,
        zone: List<String>?,
        severity: List<CWSeverity>?,
        group: List<CWAlertCategoryGroup>?,
        skip: Int?,
        take: Int?,
        includeGeometry: Boolean?,
        checksum: String
    ): Boolean {
        val requestBuilder = HttpRequestBuilder()
        // Same builder and arguments as the GET above.
        getWeatherAlertsActiveBuildRequest(
            requestBuilder,
            latitude,
            longitude,
            radius,
            area,
            zone,
            severity,
            group,
            skip,
            take,
            includeGeometry
        )
        requestBuilder.method = HttpMethod.Head
        val request = HttpStatement(requestBuilder, client)
        val response = request.execute()
        val headerChecksum = try {
            response.headers[CHECKSUM_HEADER]
        } catch (e: Exception) {
            null
        }
        return headerChecksum != null && headerChecksum == checksum
    }

    // HEAD-then-GET for the weather alert GeoJSON layer. getWeatherAlertLayerHeadCall and
    // getWeatherAlertLayerCall share getWeatherAlertLayerBuildRequest.
    override suspend fun getWeatherAlertLayer(
        previousAlgoApiResponse: AlgoApiResponse<FeatureCollection?>?,
        latitude: Double?,
        longitude: Double?,
        radius: Double?,
        area: List<CWAreaAbbreviation>?,
        zone: List<String>?,
        severity: List<CWSeverity>?,
        group: List<CWAlertCategoryGroup>?,
        skip: Int?,
        take: Int?,
        includeGeometry: Boolean?
    ): AlgoApiResponse<FeatureCollection?> {
        // First call: fetch.
        if (previousAlgoApiResponse == null) {
            return getWeatherAlertLayerCall(this,
                latitude,
                longitude,
                radius,
                area,
                zone,
                severity,
                group,
                skip,
                take,
                includeGeometry
            )
        }
        val previousChecksum = previousAlgoApiResponse.checksum
        // Reuse the previous response while its checksum is still current, otherwise fetch again.
        val latestResponse = if (previousChecksum != null) {
            // A match returns the previous response; otherwise a GET.
            if (getWeatherAlertLayerHeadCall(
                    latitude,
                    longitude,
                    radius,
                    area,
                    zone,
                    severity,
                    group,
                    skip,
                    take,
                    includeGeometry,
                    previousChecksum
                )
            ) previousAlgoApiResponse else getWeatherAlertLayerCall(this,
                latitude,
                longitude,
                radius,
                area,
                zone,
                severity,
                group,
                skip,
                take,
                includeGeometry
            )
        } else null
        return latestResponse ?: getWeatherAlertLayerCall(this,
            latitude,
            longitude,
            radius,
            area,
            zone,
            severity,
            group,
            skip,
            take,
            includeGeometry
        ) ?: getWeatherAlertLayerCall(this,
            latitude,
            longitude,
            radius,
            area,
            zone,
            severity,
            group,
            skip,
            take,
            includeGeometry
        )
    }

    // Same query as the active-alerts builder, but asks for GeoJSON at WEATHER_ALERT_LAYER.
    private fun getWeatherAlertLayerBuildRequest(
        builder: HttpRequestBuilder,
        latitude: Double?,
        longitude: Double?,
        radius: Double?,
        area: List<CWAreaAbbreviation>?,
        zone: List<String>?,
        severity: List<CWSeverity>?,
        group: List<CWAlertCategoryGroup>?,
        skip: Int?,
        take: Int?,
        includeGeometry: Boolean?
    ) {
        builder.header(HttpHeaders.Accept, "application/geo+json")
        builder.url(ServiceRoutes.WEATHER_ALERT_LAYER)
        latitude?.let {
            builder.parameter("latitude", it)
        }
        longitude?.let {
            builder.parameter("longitude", it)
        }
        radius?.let {
            builder.parameter("radius", it)
        }
        // Each list filter repeats its key once per element; empty lists add nothing.
        area?.forEach {
            builder.parameter("area", it)
        }
        zone?.forEach {
            builder.parameter("zone", it)
        }
        severity?.forEach {
            builder.parameter("severity", it)
        }
        group?.forEach {
            builder.parameter("group", it)
        }
        skip?.let {
            builder.parameter("skip", it)
        }
        take?.let {
            builder.parameter("take", it)
        }
        includeGeometry?.let {
            builder.parameter("includeGeometry", it)
        }

    }

    // ****************** WEATHER ******************

    private suspend fun getWeatherAlertLayerCall(
        impl: AlgoServiceImpl,
        minLatitude: Double?,
        maxLatitude: Double?,
        baseRadiusMiles: Double?,
        areaAbbreviations: List<CWAreaAbbreviation>?,
        categories: List<String>?,
        effectiveSeverity: List<CWSeverity>?,
        categoryGrouping: List<CWAlertCategoryGroup>?,
        pageIndex: Int?,
        pageSize: Int?,
        expand: Boolean?
    ): AlgoApiResponse<FeatureCollection?> {
        // At the shown call sites impl is this, so this is the injected client.
        val client = impl.client

        // Arguments map positionally onto the builder: minLatitude becomes latitude, maxLatitude
        // longitude, baseRadiusMiles radius, areaAbbreviations area, categories zone,
        // effectiveSeverity severity, categoryGrouping group, pageIndex skip, pageSize take and
        // expand includeGeometry.
        return HttpRequestBuilder().let { builder ->
            getWeatherAlertLayerBuildRequest(
                builder, minLatitude, maxLatitude, baseRadiusMiles, areaAbbreviations, categories,
                effectiveSeverity, categoryGrouping, pageIndex, pageSize, expand
            )
            builder.method = HttpMethod.Get
            // request(builder) sends the prepared builder as a GET.
            val response = client.request(builder)
            val responseText: String = response.body()

            val collection = try {
                // Malformed GeoJSON yields a null body.
                FeatureCollection.fromJson(responseText)
            } catch (e: Exception) {
                null
            }

            AlgoApiResponse(
                checksum = response.headers[impl.CHECKSUM_HEADER],
                totalCount = response.headers[impl.TOTAL_COUNT_HEADER],
                responseStatusCode = response.status,
                body = collection
            )
        }
    }

    // Path WEATHER_ALERT/<id> with JSON accepted, no query and no Authorization; shared by the
    // HEAD and the GET.
    private fun buildWeatherAlertByIdRequest(
        builder: HttpRequestBuilder,
        id: String
    ) = builder.run {
        header(HttpHeaders.Accept, "application/json")
        url(
            ServiceRoutes.WEATHER_ALERT +
                    "/" +
                    id
        )
    }

    // True when the server still reports the given checksum, i.e. the cached data is current
    private suspend fun getWeatherAlertByIdHeadCall(
        impl: AlgoServiceImpl,
        id: String,
        checksum: String
    ): Boolean {
        val client = impl.client

        return HttpRequestBuilder().let { builder ->
            buildWeatherAlertByIdRequest(builder, id)
            builder.method = HttpMethod.Head
            // Sends the HEAD built from the shared request.
            val response = client.request(builder)
            val serverChecksum = try {
                response.headers[impl.CHECKSUM_HEADER]
            } catch (e: Exception) {
                null
            }
            // A missing header gives false.
            serverChecksum != null && serverChecksum == checksum
        }
    }

    // GETs a single alert by id.
    private suspend fun getWeatherAlertByIdCall(
        impl: AlgoServiceImpl,
        id: String
    ): AlgoApiResponse<CWAlert?> {
        val client = impl.client

        return HttpRequestBuilder().let { builder ->
            buildWeatherAlertByIdRequest(builder, id)
            builder.method = HttpMethod.Get
            val response = client.request(builder)
            val responseText: String = response.body()

            val alert = try {
                // The Instant-aware Gson parses one CWAlert; a failure yields null.
                instantTypeAdapterGson().fromJson<CWAlert>(
                    responseText,
                    object : TypeToken<CWAlert>() {}.type
                )
            } catch (e: Exception) {
                null
            }

            AlgoApiResponse(
                checksum = response.headers[impl.CHECKSUM_HEADER],
                totalCount = response.headers[impl.TOTAL_COUNT_HEADER],
                responseStatusCode = response.status,
                body = alert
            )
        }
    }

    // A null previous response and a null checksum both make the safe calls yield null, so the
    // elvis GET runs; otherwise the HEAD decides.
    override suspend fun getWeatherAlertById(
        previousAlgoApiResponse: AlgoApiResponse<CWAlert?>?,
        id: String
    ): AlgoApiResponse<CWAlert?> {
        return previousAlgoApiResponse?.checksum?.let { checkSum ->
            getWeatherAlertByIdHeadCall(this, id, checkSum).let { checksumMatches ->
                if (!checksumMatches) {
                    getWeatherAlertByIdCall(this, id)
                } else {
                    previousAlgoApiResponse
                }
            }
        } ?: getWeatherAlertByIdCall(this, id)
    }

    // Path WEATHER_ALERT/<id>/Cameras; a Bearer header is sent only when a token is given.
    private fun buildWeatherAlertCamerasRequest(
        builder: HttpRequestBuilder,
        id: String,
        accessToken: String?
    ) = builder.run {
        headers {
            append(HttpHeaders.Accept, "application/json")
            accessToken?.let { token ->
                append(
                    HttpHeaders.Authorization,
                    "Bearer $token"
                )
            }
        }
        url(
            ServiceRoutes.WEATHER_ALERT +
                    "/" +
                    id +
                    "/Cameras"
        )
    }

    // Same structure as getWeatherAlertById, for cameras with an optional token.
    override suspend fun getWeatherAlertCameras(
        previousAlgoApiResponse: AlgoApiResponse<List<ATCamera>?>?,
        accessToken: String?,
        id: String
    ): AlgoApiResponse<List<ATCamera>?> {
        return previousAlgoApiResponse?.checksum?.let { checkSum ->
            getWeatherAlertCamerasHeadCall(this, id, accessToken, checkSum).let { checksumMatches ->
                if (!checksumMatches) {
                    getWeatherAlertCamerasGetCall(this, id, accessToken)
                } else {
                    previousAlgoApiResponse
                }
            }
        } ?: getWeatherAlertCamerasGetCall(this, id, accessToken)
    }



    /* Returns true when the server still reports the given checksum. */
    private suspend fun getWeatherAlertCamerasHeadCall(
        algoService: AlgoServiceImpl,
        weatherAlertId: String,
        accessToken: String?,
        checksum: String
    ): Boolean {
        // At the shown call sites algoService is this; the shared builder is called on it as
        // receiver.
        val response = HttpStatement(HttpRequestBuilder().apply {
            algoService.buildWeatherAlertCamerasRequest(this, weatherAlertId, accessToken)
            method = HttpMethod.Head
        }, algoService.client).execute()
        val removeIfNullChecksumHeader = try {
            response.headers[algoService.CHECKSUM_HEADER]
        } catch (e: Exception) {
            null
        }
        // A missing header gives null, and ?: false counts it as a change.
        return removeIfNullChecksumHeader?.let { checksumHeader -> checksum == checksumHeader } ?: false
    }

    // GET counterpart of the cameras HEAD, with the same builder.
    private suspend fun getWeatherAlertCamerasGetCall(
        algoService: AlgoServiceImpl,
        weatherAlertId: String,
        accessToken: String?
    ): AlgoApiResponse<List<ATCamera>?> {
        val response = HttpStatement(HttpRequestBuilder().apply {
            algoService.buildWeatherAlertCamerasRequest(this, weatherAlertId, accessToken)
            method = HttpMethod.Get
        }, algoService.client).execute()
        val result = response.body<String>()
        var camList: List<ATCamera>? = null
        try {
            // Plain Gson; a failure leaves camList null.
            camList = Gson().fromJson(result, object : TypeToken<List<ATCamera>>() {}.type)
        } catch (e: Exception) {
            /* Catch the JSON error silently. */
        }
        return AlgoApiResponse(
            checksum = response.headers[algoService.CHECKSUM_HEADER],
            totalCount = response.headers[algoService.TOTAL_COUNT_HEADER],
            responseStatusCode = response.status,
            body = camList
        )
    }

    // Layer variant: a null previous response gives a GET, and a stored checksum leads to a HEAD.
    override suspend fun getWeatherAlertCamerasLayer(
        previousAlgoApiResponse: AlgoApiResponse<FeatureCollection?>?,
        accessToken: String?,
        id: String
    ): AlgoApiResponse<FeatureCollection?> {
        return if (previousAlgoApiResponse == null) {
            /* No previous response. */
            getWeatherAlertCamerasLayerGetCall(
                this,
                id,
                accessToken
            )
        } else {
            /* Previous response exists */
            val prevChecksum = previousAlgoApiResponse.checksum
            // A HEAD is possible only with a stored checksum.
            if (prevChecksum != null) {
                /* Previous checksum exists. */
                val unchanged = getWeatherAlertCamerasLayerHeadCall(
                    this,
                    id,
                    accessToken,
                    prevChecksum
                )
                if (unchanged) {
                    /* data unchanged, return previous response. */
                    previousAlgoApiResponse
                } else {
                    getWeatherAlertCamerasLayerGetCall(
                        this,
                        id,
                        accessToken
                    ) ?: getWeatherAlertCamerasLayerGetCall(
                        this,
                        id,
                        accessToken
                    )
                }
            } else {
                /* Previous checksum does not exist. */
                getWeatherAlertCamerasLayerGetCall(
                    this,
                    id,
                    accessToken
                ) ?: getWeatherAlertCamerasLayerGetCall(
                    this,
                    id,
                    accessToken
                )
            }
        }
    }

    // Path WEATHER_ALERT/<id>/Cameras/Layer with a GeoJSON Accept header; algoToken becomes a
    // Bearer header when non-null.
    private fun getWeatherAlertCamerasLayerBuildRequest(
        requestBuilder: HttpRequestBuilder,
        weatherAlertId: String?,
        algoToken: String?
    ) {
        requestBuilder.apply {
            headers {
                append(HttpHeaders.Accept, "application/geo+json")
                algoToken?.let {
                    append(HttpHeaders.Authorization, "Bearer $algoToken")
                }
            }
            url("${ServiceRoutes.WEATHER_ALERT}/$weatherAlertId/Cameras/Layer")
        }
    }

    /* Returns true when the server still reports the given checksum. */
    private suspend fun getWeatherAlertCamerasLayerHeadCall(
        algoService: AlgoServiceImpl,
        weatherAlertId: String?,
        algoToken: String?,
        checksum: String
    ): Boolean {
        val response = HttpStatement(HttpRequestBuilder().apply {
            algoService.getWeatherAlertCamerasLayerBuildRequest(this, weatherAlertId, algoToken)
            method = HttpMethod.Head
        }, algoService.client).execute()
        val removeIfNullChecksumHeader = try {
            response.headers[algoService.CHECKSUM_HEADER]
        } catch (e: Exception) {
            null
        }
        return removeIfNullChecksumHeader?.let { checksumHeader -> checksum == checksumHeader } ?: false
    }

    private suspend fun getWeatherAlertCamerasLayerGetCall(
        algoService: AlgoServiceImpl,
        weatherAlertId: String?,
        algoToken: String?
    ): AlgoApiResponse<FeatureCollection?> {
        val response = HttpStatement(HttpRequestBuilder().apply {
            algoService.getWeatherAlertCamerasLayerBuildRequest(this, weatherAlertId, algoToken)
            method = HttpMethod.Get
        }, algoService.client).execute()
        val result = response.body<String>()
        var featureCollection: FeatureCollection? = null
        try {
            // Malformed GeoJSON leaves featureCollection null.
            featureCollection = FeatureCollection.fromJson(result)
        } catch (e: Exception) {
            /* Catch the JSON error silently. */
        }
        return AlgoApiResponse(
            checksum = response.headers[algoService.CHECKSUM_HEADER],
            totalCount = response.headers[algoService.TOTAL_COUNT_HEADER],
            responseStatusCode = response.status,
            body = featureCollection)
    }

    // HEAD-then-GET for a weather alert's videoboard.
    override suspend fun getWeatherAlertVideoboard(
        previousAlgoApiResponse: AlgoApiResponse<ATVideoboard?>?,
        accessToken: String?,
        id: String
    ): AlgoApiResponse<ATVideoboard?> {
        if (previousAlgoApiResponse == null) {
            return getWeatherAlertVideoboardGetCall(accessToken, id)
        }

        val checksum = previousAlgoApiResponse.checksum
        // Without a stored checksum, no HEAD is made.
        if (checksum != null) {
            // Server checksum unchanged: reuse the previous response.
            if (getWeatherAlertVideoboardHeadCall(accessToken, id, checksum)) {
                return previousAlgoApiResponse
            }
            else {
                var updateResponse = getWeatherAlertVideoboardGetCall(accessToken, id)
                if (updateResponse != null) {
                    return updateResponse
                }
            }
        }

        var updateResponse = getWeatherAlertVideoboardGetCall(accessToken, id)
        if (updateResponse != null) {
            return updateResponse
        }

        //one last try, get
        return getWeatherAlertVideoboardGetCall(accessToken, id)
    }

    //attempts a get call
    private suspend fun getWeatherAlertVideoboardGetCall(
        accessToken: String?,
        id: String
    ): AlgoApiResponse<ATVideoboard?> {
        // The GET writes its headers and URL inline. The HEAD below repeats them exactly, keeping
        // the checksum comparison on the same resource.
        val response: HttpResponse = client.get {
            headers {
                append(HttpHeaders.Accept, "application/json")
                if (accessToken != null) {
                    append(HttpHeaders.Authorization, "Bearer $accessToken")
                }
            }
            url("${ServiceRoutes.WEATHER_ALERT}/$id/Videoboard")
        }

        // Body read as text first.
        val radioBody: String = response.body()

        val result = try {
            val jsonSerializer = Gson()
            val radioListType = object : TypeToken<ATVideoboard>() {}.type
            // A single ATVideoboard parsed with plain Gson.
            val atVideoboard = jsonSerializer.fromJson<ATVideoboard>(radioBody, radioListType)
            atVideoboard
        } catch (e: Exception) {
            null
        }

        val checksum = response.headers[CHECKSUM_HEADER]

        val totalCount = response.headers[TOTAL_COUNT_HEADER]


        return AlgoApiResponse(checksum, totalCount, response.status, result)
    }

    //attempts a head call to determine if an update should even be done
    private suspend fun getWeatherAlertVideoboardHeadCall(
        accessToken: String?,
        id: String,
        checksum: String,
    ): Boolean {
        // Same headers and URL as the GET.
        val response: HttpResponse = client.head {
            headers {
                append(HttpHeaders.Accept, "application/json")
                if (accessToken != null) {
                    append(HttpHeaders.Authorization, "Bearer $accessToken")
                }
            }
            url("${ServiceRoutes.WEATHER_ALERT}/$id/Videoboard")
        }

        return try {
            val newChecksum = response.headers[CHECKSUM_HEADER]
            // A missing header gives null, and ?: false counts it as a change.
            newChecksum?.equals(checksum) ?: false
        } catch (e: Exception) {
            false
        }
    }
    // HEAD-then-GET for the cameras in a zone.
    override suspend fun getZoneCameras(
        previousAlgoApiResponse: AlgoApiResponse<List<ATCamera>?>?,
        accessToken: String?,
        zone: String,
    ): AlgoApiResponse<List<ATCamera>?> {
        if (previousAlgoApiResponse == null) {
            return fetchZoneCameras(zone, accessToken)
        }

        val checksum = previousAlgoApiResponse.checksum
        if (checksum != null) {
            // Server checksum unchanged: reuse the previous response.
            if (getZoneCamerasHeadCall(accessToken, zone, checksum)) {
                return previousAlgoApiResponse
            }
            else {
                var updateResponse = fetchZoneCameras(zone, accessToken)
                if (updateResponse != null) {
                    return updateResponse
                }
            }
        }

        var updateResponse = fetchZoneCameras(zone, accessToken)
        if (updateResponse != null) {
            return updateResponse
        }

        //one last try, get
        return fetchZoneCameras(zone, accessToken)
    }

    //attempts a head call to determine if an update should even be done
    private suspend fun getZoneCamerasHeadCall(
        accessToken: String?,
        zone: String,
        checksum: String,
    ): Boolean {
        // Headers and URL are written inline here but match buildZoneCamerasRequest, which
        // fetchZoneCameras uses; both target ZONE/<zone>/Cameras.
        val response: HttpResponse = client.head {
            headers {
                append(HttpHeaders.Accept, "application/json")
                if (accessToken != null) {
                    append(HttpHeaders.Authorization, "Bearer $accessToken")
                }
            }
            url("${ServiceRoutes.ZONE}/$zone/Cameras")
        }

        return try {
            val newChecksum = response.headers[CHECKSUM_HEADER]
            newChecksum?.equals(checksum) ?: false
        } catch (e: Exception) {
            false
        }
    }



    // GETs the zone cameras with the shared builder.
    private suspend fun fetchZoneCameras(zone: String, accessToken: String?): AlgoApiResponse<List<ATCamera>?> {
        // client.get runs the shared builder on the request and hands the response to let.
        return client.get {
            buildZoneCamerasRequest(this, zone, accessToken)
        }.let { response ->
            val responseBody: String = response.body()
            var parsedCameras: List<ATCamera>? = null
            try {
                // Plain Gson; a failure leaves parsedCameras null.
                parsedCameras = Gson().fromJson(responseBody, object : TypeToken<List<ATCamera>>() {}.type)
            } catch (_: Exception) {
                // An unparseable body leaves the data null
            }
            // Checksum and total count are positional; body and status are named.
            AlgoApiResponse(
                response.headers[CHECKSUM_HEADER],
                response.headers[TOTAL_COUNT_HEADER],
                body = parsedCameras,
                responseStatusCode = response.status
            )
        }
    }

    // Path ZONE/<zone>/Cameras; a Bearer header is sent only when a token is given.
    private fun buildZoneCamerasRequest(builder: HttpRequestBuilder, zone: String, accessToken: String?) {
        builder.headers {
            append(HttpHeaders.Accept, "application/json")
            if (accessToken != null) {
                append(HttpHeaders.Authorization, "Bearer $accessToken")
            }
        }
        builder.url("${ServiceRoutes.ZONE}/$zone/Cameras")
    }

    /**
     * Returns [previousAlgoApiResponse] while the server's checksum still matches,
     * otherwise GETs the camera layer of `zone` again.
     */
    override suspend fun getZoneCamerasLayer(
        previousAlgoApiResponse: AlgoApiResponse<FeatureCollection?>?,
        accessToken: String?,
        zone: String
    ): AlgoApiResponse<FeatureCollection?> {
        // First call: fetch.
        if (previousAlgoApiResponse == null) {
            return fetchZoneCamerasLayer(zone, accessToken)
        }

        val previousChecksum = previousAlgoApiResponse.checksum
        // A HEAD is possible only with a stored checksum.
        if (previousChecksum != null) {
            val match = headZoneCamerasLayer(zone, accessToken, previousChecksum)
            // A match reuses the previous response; otherwise a GET.
            val response = if (match) previousAlgoApiResponse else fetchZoneCamerasLayer(zone, accessToken)
            if (response != null) {
                return response
            }
        }

        return fetchZoneCamerasLayer(zone, accessToken) ?: fetchZoneCamerasLayer(zone, accessToken)
    }

    // Path ZONE/<zone>/Cameras/Layer, with a GeoJSON Accept header.
    private fun buildZoneCamerasLayerRequest(builder: HttpRequestBuilder, zone: String, accessToken: String?) {
        builder.headers {
            append(HttpHeaders.Accept, "application/geo+json")
            if (accessToken != null) {
                append(HttpHeaders.Authorization, "Bearer $accessToken")
            }
        }
        builder.url("${ServiceRoutes.ZONE}/$zone/Cameras/Layer")
    }

    /** HEADs the camera layer and reports whether its checksum equals [checksum]. */
    private suspend fun headZoneCamerasLayer(
        zone: String,
        accessToken: String?,
        checksum: String
    ): Boolean {
        // client.head sends the request, and let then evaluates its header.
        return client.head {
            buildZoneCamerasLayerRequest(this, zone, accessToken)
        }.let { response: HttpResponse ->
            return@let try {
                // A missing header gives false.
                response.headers[CHECKSUM_HEADER]?.let { it == checksum } ?: false
            } catch (_: Exception) {
                false
            }
        }
    }

    // GETs the zone camera layer with the shared builder.
    private suspend fun fetchZoneCamerasLayer(zone: String, accessToken: String?): AlgoApiResponse<FeatureCollection?> {
        return client.get {
            buildZoneCamerasLayerRequest(this, zone, accessToken)
        }.let { response ->
            val responseBody: String = response.body()
            var parsedLayer: FeatureCollection? = null
            try {
                // Malformed GeoJSON leaves parsedLayer null.
                parsedLayer = FeatureCollection.fromJson(responseBody)
            } catch (_: Exception) {
                // An unparseable body leaves the data null
            }
            AlgoApiResponse(
                response.headers[CHECKSUM_HEADER],
                response.headers[TOTAL_COUNT_HEADER],
                body = parsedLayer,
                responseStatusCode = response.status
            )
        }
    }

    /**
     * Returns [previousAlgoApiResponse] while the server's checksum still matches,
     * otherwise GETs the videoboard of `zone` again.
     */
    override suspend fun getZoneVideoboard(
        previousAlgoApiResponse: AlgoApiResponse<ATVideoboard?>?,
        accessToken: String?,
        zone: String
    ): AlgoApiResponse<ATVideoboard?> {
        // First call: fetch.
        if (previousAlgoApiResponse == null) {
            return zoneVideoboardGetCall(zone, accessToken)
        }

        val previousChecksum = previousAlgoApiResponse.checksum
        if (previousChecksum != null) {
            // A HEAD compares the stored checksum with the server's.
            val match = zoneVideoboardHeadCall(zone, accessToken, previousChecksum)
            // A match reuses the previous response; otherwise a GET.
            val response = if (match) previousAlgoApiResponse else zoneVideoboardGetCall(zone, accessToken)
            if (response != null) {
                return response
            }
        }

        return zoneVideoboardGetCall(zone, accessToken) ?: zoneVideoboardGetCall(zone, accessToken)
    }


    // MARK: - Zone Videoboard API (GET & HEAD)
    private fun HttpRequestBuilder.buildZoneVideoboardRequest(zoneId: String, accessToken: String?) {
        // Extension shared by the videoboard HEAD and GET.
        headers {
            append(HttpHeaders.Accept, "application/json")
            if (accessToken != null) {
                append(HttpHeaders.Authorization, "Bearer $accessToken")
            }
        }
        // Path ZONE/<zoneId>/Videoboard.
        url("${ServiceRoutes.ZONE}/$zoneId/Videoboard")
    }

    // True when the server reports the same checksum as the one already held.
    private suspend fun zoneVideoboardHeadCall(
        zoneId: String,
        accessToken: String?,
        expectedChecksum: String?
    ): Boolean {
        val request = HttpRequestBuilder().apply {
            buildZoneVideoboardRequest(zoneId, accessToken)
            method = HttpMethod.Head
        }
        val httpResponse: HttpResponse = HttpStatement(request, client).execute()
        val receivedChecksum = try { httpResponse.headers[CHECKSUM_HEADER] } catch (_: Exception) { null }
        // expectedChecksum may be null, but the header must be present and equal.
        return (receivedChecksum != null && receivedChecksum == expectedChecksum)
    }

    // GET counterpart of zoneVideoboardHeadCall.
    private suspend fun zoneVideoboardGetCall(
        zoneId: String,
        accessToken: String?
    ): AlgoApiResponse<ATVideoboard?> {
        val request = HttpRequestBuilder().apply {
            buildZoneVideoboardRequest(zoneId, accessToken)
            method = HttpMethod.Get
        }
        val httpResponse: HttpResponse = HttpStatement(request, client).execute()
        val responseString = httpResponse.body<String>()
        val data: ATVideoboard? = try {
            // Plain Gson; a failure yields null.
            Gson().fromJson(responseString, object : TypeToken<ATVideoboard>() {}.type)
        } catch (_: Exception) { null }
        val checksum = httpResponse.headers[CHECKSUM_HEADER]
        val totalCount = httpResponse.headers[TOTAL_COUNT_HEADER]
        return AlgoApiResponse(checksum, totalCount, httpResponse.status, data)
    }

    // MARK: - User Profile API (GET)
    private fun HttpRequestBuilder.buildUserProfileRequest(accessToken: String) {
        // The token is required by the signature, so Authorization is always sent.
        headers {
            append(HttpHeaders.Accept, "application/json")
            append(HttpHeaders.Authorization, "Bearer $accessToken")
        }
        url(ServiceRoutes.USER_PROFILES)
    }

    // Returns the profile alone, not wrapped in AlgoApiResponse, so no checksum, total count or
    // status reaches the caller.
    private suspend fun userProfileGetCall(accessToken: String): AAUserAuthorizationProfile? {
        val request = HttpRequestBuilder().apply {
            buildUserProfileRequest(accessToken)
            method = HttpMethod.Get
        }
        val httpResponse: HttpResponse = HttpStatement(request, client).execute()
        val responseString = httpResponse.body<String>()
        return try {
            // Instant-aware Gson; a parse failure returns null.
            instantTypeAdapterGson().fromJson(responseString, object : TypeToken<AAUserAuthorizationProfile>() {}.type)
        } catch (_: Exception) { null }
    }

    // Each call performs a fresh GET, with no previous response and no HEAD check.
    override suspend fun getUserProfile(accessToken: String): AAUserAuthorizationProfile? {
        return userProfileGetCall(accessToken)
    }
}
