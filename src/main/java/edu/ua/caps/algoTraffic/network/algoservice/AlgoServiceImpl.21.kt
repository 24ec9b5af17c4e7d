package edu.ua.caps.algoTraffic.network.algoservice

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import edu.ua.caps.algoTraffic.models.local.AlgoApiResponse
import edu.ua.caps.algoTraffic.models.video.ATCamera
import edu.ua.caps.algoTraffic.models.video.ATVideoboard
import io.github.dellisd.spatialk.geojson.FeatureCollection
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.get
import io.ktor.client.request.head
import io.ktor.client.request.headers
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpHeaders

internal class AlgoServiceImpl(
    private val client: HttpClient
): AlgoService  {

    private val CHECKSUM_HEADER = "x-amz-meta-checksum"
    private val TOTAL_COUNT_HEADER = "x-amz-meta-total.count"


    private suspend fun fetchZoneCameras(zone: String, accessToken: String?): AlgoApiResponse<List<ATCamera>> {
        return client.get {
            buildZoneCamerasRequest(this, zone, accessToken)
        }.let { response ->
            val responseBody: String = response.body()
            var parsedCameras: List<ATCamera>? = null
            try {
                // The anonymous TypeToken subclass keeps the List<ATCamera> element type at
                // runtime, which a plain List class token would lose.
                parsedCameras = Gson().fromJson(responseBody, object : TypeToken<List<ATCamera>>() {}.type)
            } catch (_: Exception) {
                // An unparseable body leaves the data null
            }
            // A response is returned even when parsing fails, with data null but status and
            // headers kept so the caller can tell why.
            AlgoApiResponse(
                response.headers[CHECKSUM_HEADER],
                response.headers[TOTAL_COUNT_HEADER],
                data = parsedCameras,
                status = response.status
            )
        }
    }

    /**
     * Returns [previousAlgoApiResponse] while the server's checksum still matches,
     * otherwise GETs the camera layer of `zone` again.
     */
    override suspend fun getZoneCamerasLayer(
        previousAlgoApiResponse: AlgoApiResponse<FeatureCollection>?,
        accessToken: String?,
        zone: String
    ): AlgoApiResponse<FeatureCollection>? {
        if (previousAlgoApiResponse == null) {
            return fetchZoneCamerasLayer(zone, accessToken)
        }

        val previousChecksum = previousAlgoApiResponse.checksum
        // A previous response without a checksum cannot be validated, so it is never reused and a
        // full GET follows.
        if (previousChecksum != null) {
            val match = headZoneCamerasLayer(zone, accessToken, previousChecksum)
            // On a match the previous response is returned as is, and only the HEAD request goes
            // out.
            val response = if (match) previousAlgoApiResponse else fetchZoneCamerasLayer(zone, accessToken)
            if (response != null) {
                return response
            }
        }

        return fetchZoneCamerasLayer(zone, accessToken) ?: fetchZoneCamerasLayer(zone, accessToken)
    }

    /**
     * HEAD and GET share this builder so that the checksum being compared always comes from the
     * same URL with the same headers as the body it describes.
     */
    private fun buildZoneCamerasLayerRequest(builder: HttpRequestBuilder, zone: String, accessToken: String?) {
        builder.headers {
            append(HttpHeaders.Accept, "application/geo+json")
            // Without a token the request goes out with no Authorization header at all.
            if (accessToken != null) {
                append(HttpHeaders.Authorization, "Bearer $accessToken")
            }
        }
        builder.url("https://api.roadinfo.example/v3/Zones/$zone/Cameras/Layer")
    }

    /** HEADs the camera layer and reports whether its checksum equals [checksum]. */
    private suspend fun headZoneCamerasLayer(
        zone: String,
        accessToken: String?,
        checksum: String
    ): Boolean {
        return client.head {
            buildZoneCamerasLayerRequest(this, zone, accessToken)
        }.let { response: HttpResponse ->
            return@let try {
                // A missing checksum header counts as a mismatch, so the caller fetches the full
                // body again rather than keeping possibly stale data.
                response.headers[CHECKSUM_HEADER]?.let { it == checksum } ?: false
            } catch (_: Exception) {
                false
            }
        }
    }

    private suspend fun fetchZoneCamerasLayer(zone: String, accessToken: String?): AlgoApiResponse<FeatureCollection> {
        return client.get {
            buildZoneCamerasLayerRequest(this, zone, accessToken)
        }.let { response ->
            val responseBody: String = response.body()
            var parsedLayer: FeatureCollection? = null
            try {
                parsedLayer = FeatureCollection.fromJson(responseBody)
            } catch (_: Exception) {
                // An unparseable body leaves the data null
            }
            AlgoApiResponse(
                response.headers[CHECKSUM_HEADER],
                response.headers[TOTAL_COUNT_HEADER],
                data = parsedLayer,
                status = response.status
            )
        }
    }

    /**
     * Returns [previousAlgoApiResponse] while the server's checksum still matches,
     * otherwise GETs the videoboard of `zone` again.
     */
    override suspend fun getZoneVideoboard(
        previousAlgoApiResponse: AlgoApiResponse<ATVideoboard>?,
        accessToken: String?,
        zone: String
    ): AlgoApiResponse<ATVideoboard>? {
        if (previousAlgoApiResponse == null) {
            return fetchZoneVideoboard(zone, accessToken)
        }

        val previousChecksum = previousAlgoApiResponse.checksum
        if (previousChecksum != null) {
            // This is the same checksum check as for the camera layer, using the videoboard's own
            // checksum header.
            val match = headZoneVideoboard(zone, accessToken, previousChecksum)
            val response = if (match) previousAlgoApiResponse else fetchZoneVideoboard(zone, accessToken)
            if (response != null) {
                return response
            }
        }

        return fetchZoneVideoboard(zone, accessToken) ?: fetchZoneVideoboard(zone, accessToken)
    }
}
