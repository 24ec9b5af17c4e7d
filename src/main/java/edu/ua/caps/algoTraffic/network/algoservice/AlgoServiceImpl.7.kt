package edu.ua.caps.algoTraffic.network.algoservice

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import edu.ua.caps.algoTraffic.models.local.AlgoApiResponse
import edu.ua.caps.algoTraffic.models.traffic.enums.ATEventType
import edu.ua.caps.algoTraffic.models.traffic.enums.ATRegion
import edu.ua.caps.algoTraffic.models.traffic.enums.ATSeverity
import edu.ua.caps.algoTraffic.models.video.ATCamera
import io.github.dellisd.spatialk.geojson.FeatureCollection
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.get
import io.ktor.client.request.head
import io.ktor.client.request.headers
import io.ktor.client.request.parameter
import io.ktor.client.request.url
import io.ktor.http.HttpHeaders

/**
 * Checksum and total-count header names are supplied by the caller and used for every request.
 */
class AlgoServiceImpl(
    private val client: HttpClient,
    private val CHECKSUM_HEADER: String,
    private val TOTAL_COUNT_HEADER: String
) : AlgoService{
    // True only when the server reports the same checksum as the cached response.
    private suspend fun getTrafficEventsLayerHeadCall(
        lat: Double?, lon: Double?, radius: Double?,
        accessToken: String?, layerName: String?,
        filter: String?, regions: List<ATRegion>?,
        severities: List<ATSeverity>?, eventTypes: List<ATEventType>?,
        offset: Int?, limit: Int?, checksum: String?
    ): Boolean {

        val response = client.head() {
            buildTrafficEventsLayerRequest(
                this,
                lat,
                lon,
                radius,
                accessToken,
                layerName,
                filter,
                regions,
                severities,
                eventTypes,
                offset,
                limit
            )
        }
        var serverChecksum: String? = null
        try {
            serverChecksum = response.headers[CHECKSUM_HEADER]
        } catch (e: Exception) {
            return false
        }
        if (serverChecksum == null) {
            return false
        } else if (serverChecksum != checksum) {
            return false
        }
        return true

    }

    private suspend fun getTrafficEventsLayerGetCall(
        lat: Double?, lon: Double?, radius: Double?,
        accessToken: String?, layerName: String?,
        filter: String?, regions: List<ATRegion>?,
        severities: List<ATSeverity>?, eventTypes: List<ATEventType>?,
        offset: Int?, limit: Int?): AlgoApiResponse<FeatureCollection> {


        val response = client.get {
            buildTrafficEventsLayerRequest(
                this,
                lat,
                lon,
                radius,
                accessToken,
                layerName,
                filter,
                regions,
                severities,
                eventTypes,
                offset,
                limit
            )
        }


        // If GeoJSON parsing fails, featureCollection stays null while the headers and status are
        // still returned.
        val geoJsonString = response.call.body<String>()
        var featureCollection: FeatureCollection? = null
            try {
                featureCollection = FeatureCollection.fromJson(geoJsonString)
            } catch (e: Exception) {

            }
        // Either header may be absent, giving null. A null checksum makes the next call skip the
        // HEAD check.
        val serverChecksum = response.headers[CHECKSUM_HEADER]
        val serverTotalCount = response.headers[TOTAL_COUNT_HEADER]


        return AlgoApiResponse<FeatureCollection> (serverChecksum, serverTotalCount, response.status, featureCollection)
    }

    override suspend fun getTrafficEventsCameras(
        previousAlgoApiResponse: AlgoApiResponse<List<ATCamera>>?,
        accessToken: String?,
        id: Long,
        radius: Double?
    ): AlgoApiResponse<List<ATCamera>>? {

        // Without a cached response or its checksum there is nothing to compare, so a full GET is
        // always made.
        if (previousAlgoApiResponse == null) {
            return getTrafficEventsCamerasGetCall(id, radius, accessToken)
        }
        val serverChecksum = previousAlgoApiResponse.checksum
        if (serverChecksum == null) {
            return getTrafficEventsCamerasGetCall(id, radius, accessToken)
        }
        // A HEAD request with the cached checksum decides freshness. A missing header or a
        // different checksum triggers a full GET; otherwise the body is not downloaded again.
        val after = getTrafficEventsCamerasHeadCall(id, radius, accessToken, serverChecksum)
        if (!after) {
            return getTrafficEventsCamerasGetCall(id, radius, accessToken)
        }
        // The checksum matched, so the cached response is returned unchanged, including its total
        // count and status.
        return previousAlgoApiResponse?: getTrafficEventsCamerasGetCall(id, radius, accessToken)
    }

    private fun buildTrafficEventsCamerasRequest(
        builder: HttpRequestBuilder,
        id: Long,
        radius: Double?,
        accessToken: String?
    ) {
        builder.headers {
            append(HttpHeaders.Accept, "application/json")
            // The Authorization header is sent only when a token is given.
            accessToken?.let { append(HttpHeaders.Authorization, "Bearer $accessToken") }
        }
        builder.url(
            "https://api.roadinfo.example/v3/TrafficEvents/${id}/Cameras"
        )
        // A null radius leaves the parameter out of the query entirely.
        radius?.let { builder.parameter("radius", radius) }

    }
    // True only when the server reports the same checksum as the cached response.
    private suspend fun getTrafficEventsCamerasHeadCall(id: Long, radius: Double?, accessToken: String?, checksum: String?): Boolean {

        val response = client.head() {
            // HEAD and GET share this builder, so the checksum is checked against exactly the URL,
            // headers and radius that the GET would send.
            buildTrafficEventsCamerasRequest(this, id, radius, accessToken)
        }
        var serverChecksum: String? = null
        try {
            serverChecksum = response.headers[CHECKSUM_HEADER]
        } catch (e: Exception) {
            return false
        }
        if (serverChecksum == null) {
            return false
        } else if (serverChecksum != checksum) {
            return false
        }
        return true


    }
    private suspend fun getTrafficEventsCamerasGetCall(id: Long, radius: Double?, accessToken: String?): AlgoApiResponse<List<ATCamera>> {

        val response = client.get() {
            buildTrafficEventsCamerasRequest(this, id, radius, accessToken)
        }

        // The body is read as text before parsing. If parsing fails, the list stays null but the
        // checksum, total count and status are still returned, so callers must check the data for
        // null.
        val cameraListString = response.call.body<String>()
        var cameraList: List<ATCamera>? = null
        try {
            cameraList =
                Gson().fromJson(
                    cameraListString,
                    object : TypeToken<List<ATCamera>>() {}.type
                )
        } catch (e: Exception) {

        }
        val serverChecksum = response.headers[CHECKSUM_HEADER]
        val serverTotalCount = response.headers[TOTAL_COUNT_HEADER]


        return AlgoApiResponse<List<ATCamera>> (serverChecksum, serverTotalCount, response.status, cameraList)
    }


}
