/*
 * Sends requests to a remote cameras API and wraps each reply in an AlgoApiResponse holding two
 * reply headers (names given to the constructor), the HTTP status and the parsed body. Each public
 * method configures its request inside a Ktor request block, reads the whole body as a String,
 * then parses it: GeoJSON for the layer call, Gson for camera lists and the single camera. A parse
 * failure gives a null body instead of an exception, so callers must check the status and the null
 * body together. No state is kept between calls apart from the shared client and the two header
 * names.
 */
package edu.ua.caps.algoTraffic.network.algoservice

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import edu.ua.caps.algoTraffic.models.local.AlgoApiResponse
import edu.ua.caps.algoTraffic.models.traffic.enums.ATRegion
import edu.ua.caps.algoTraffic.models.video.ATCamera
import io.github.dellisd.spatialk.geojson.FeatureCollection
import io.github.dellisd.spatialk.geojson.Geometry
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.get
import io.ktor.client.request.head
import io.ktor.client.request.headers
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType

/**
 * Both header names are looked up as given on every reply; a header the server leaves out becomes
 * null in the result.
 */
internal class AlgoServiceImpl(
    private val client: HttpClient,
    private val CHECKSUM_HEADER: String,
    private val TOTAL_COUNT_HEADER: String,
) : AlgoService {
    override suspend fun getCamerasLayer(
        geometry: Geometry,
        authToken: String?,
        latitude: Double?,
        longitude: Double?,
        radius: Double?,
        city: String?,
        county: String?,
        place: String?,
        region: List<ATRegion>?,
        take: Int?
    ): AlgoApiResponse<FeatureCollection?> {
        val httpResponse = client.post {
            buildCamerasLayerRequest(latitude, longitude, radius, city, county, place, region, 0, take, authToken)
            // The geometry travels as the POST body and is declared as JSON so the client encodes
            // it that way.
            setBody(geometry)
            contentType(ContentType.Application.Json)
        }
        
        // Any exception from FeatureCollection.fromJson, such as on an error page or a non-GeoJSON
        // body, is caught and turned into null while the real status is still returned.
        val featureCollection = try {
            FeatureCollection.fromJson(httpResponse.call.body<String>())
        }
        catch (e: Exception) {
            null
        }
        
        return AlgoApiResponse(httpResponse.headers[CHECKSUM_HEADER], httpResponse.headers[TOTAL_COUNT_HEADER], httpResponse.status, featureCollection)
    }

    override suspend fun getCameras(
        latitude: Double?,
        longitude: Double?,
        radius: Double?,
        city: String?,
        county: String?,
        place: String?,
        region: List<ATRegion>?,
        skip: Int?,
        take: Int?,
        authToken: String?
    ): AlgoApiResponse<List<ATCamera>?> {
        val httpResponse = client.get {
            buildCamerasRequest(latitude, longitude, radius, city, county, place, region, skip, take, authToken)
        }
        
        val responseBody = httpResponse.call.body<String>()
        val featureCollection = try {
            // The anonymous TypeToken keeps the List<ATCamera> element type at runtime so Gson
            // builds ATCamera objects for each element.
            Gson().fromJson<List<ATCamera>>(responseBody, object : TypeToken<List<ATCamera>>(){}.type)
        }
        catch (e: Exception) {
            null
        }
        
        return AlgoApiResponse(httpResponse.headers[CHECKSUM_HEADER], httpResponse.headers[TOTAL_COUNT_HEADER], httpResponse.status, featureCollection)
    }

    /**
     * Only non-null filters become query parameters, so null means "no filter" rather than an
     * empty value; for example latitude 1.5, radius null and take 10 give latitude=1.5&take=10.
     */
    private fun HttpRequestBuilder.buildCamerasRequest(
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
        headers {
            set(HttpHeaders.Accept, "application/json")
            // The bearer header is added only when a token is given, so calls without one send no
            // Authorization header.
            if (authToken != null) {
                append(HttpHeaders.Authorization, "Bearer $authToken")
            }
        }
        url("https://api.service.example/v3/Cameras")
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
        // Each list entry adds its own region parameter, so two regions give two repeated region
        // keys; a null or empty list adds none.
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
    
    override suspend fun getCameras(
        geometry: Geometry,
        latitude: Double?,
        longitude: Double?,
        radius: Double?,
        city: String?,
        county: String?,
        place: String?,
        region: List<ATRegion>?,
        take: Int?,
        authToken: String?
    ): AlgoApiResponse<List<ATCamera>?> {
        val httpResponse = client.post {
            // Skip is fixed at 0 here, so this POST variant always starts at the first camera and
            // only take limits how many come back.
            buildCamerasRequest(latitude, longitude, radius, city, county, place, region, 0, take, authToken)
            setBody(geometry)
            contentType(ContentType.Application.Json)
        }
        
        val featureCollection = try {
            Gson().fromJson<List<ATCamera>>(httpResponse.call.body<String>(), object : TypeToken<List<ATCamera>>(){}.type)
        }
        catch (e: Exception) {
            null
        }
        
        return AlgoApiResponse(httpResponse.headers[CHECKSUM_HEADER], httpResponse.headers[TOTAL_COUNT_HEADER], httpResponse.status, featureCollection)
    }

    override suspend fun getCamera(
        cameraId: Int,
        authToken: String?
    ): AlgoApiResponse<ATCamera?> {
        // The camera id goes into the path rather than the query string, and none of the list
        // filters apply.
        val httpResponse = client.get("https://api.service.example/v3/Cameras/$cameraId") {
            headers {
                append(HttpHeaders.Accept, ContentType.Application.Json.toString())
                authToken?.let {
                    append(HttpHeaders.Authorization, "Bearer $authToken")
                }
            }
        }
        
        val featureCollection = try {
            Gson().fromJson(httpResponse.call.body<String>(),ATCamera::class.java)
        }
        catch (e: Exception) {
            null
        }
        
        // The checksum and total-count headers are passed through unchanged for a single camera as
        // well, so either may be null.
        return AlgoApiResponse(httpResponse.headers[CHECKSUM_HEADER], httpResponse.headers[TOTAL_COUNT_HEADER], httpResponse.status, featureCollection)
    }
}
