package edu.ua.caps.algoTraffic.network.algoservice

import edu.ua.caps.algoTraffic.models.local.AlgoApiResponse
import edu.ua.caps.algoTraffic.models.video.ATVideoboard
import io.github.dellisd.spatialk.geojson.FeatureCollection
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.headers
import io.ktor.client.request.parameter
import io.ktor.client.request.prepareRequest
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod

class AlgoServiceImpl(
) : AlgoService {
    private val client: HttpClient

    private val CHECKSUM_HEADER: String
    private val TOTAL_COUNT_HEADER: String

    override suspend fun getTrafficEventsCamerasLayer(
        previousAlgoApiResponse: AlgoApiResponse<FeatureCollection>?,
        accessToken: String?,
        id: Long,
        radius: Double?
    ): AlgoApiResponse<FeatureCollection>? {
        // Without a previous response, this always does one GET and never a HEAD.
        if (previousAlgoApiResponse == null) {
            return getTrafficEventsCamerasLayerGetCall(this, id, radius, accessToken)
        } else {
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
                // Without a stored checksum nothing can be compared, so only a full GET is
                // possible.
                return getTrafficEventsCamerasLayerGetCall(this, id, radius, accessToken)
            }
        }
    }

    /**
     * HEAD and GET both build their request here, so the compared checksum always refers to the
     * same URL, radius and token.
     */
    private fun getTrafficEventsCamerasLayerBuildRequest(builder: HttpRequestBuilder, trafficEventId: Long, radius: Double?, accessToken: String?) {
        builder.headers {
            append(HttpHeaders.Accept, "application/geo+json")
            if (accessToken != null) {
                append(HttpHeaders.Authorization, "Bearer $accessToken")
            }
        }
        builder.url("https://api.traffic-data.example/v3/TrafficEvents/${trafficEventId}/Cameras/Layer")
        // The radius parameter is omitted when null, so a null radius and an explicit one are
        // different requests.
        if (radius != null) {
            builder.parameter("radius", radius)
        }
    }

    private suspend fun getTrafficEventsCamerasLayerHeadCall(impl: AlgoServiceImpl, trafficEventId: Long, radius: Double?, accessToken: String?, checksum: String): Boolean {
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
        // A missing or unreadable checksum header counts as changed, so the caller falls back to a
        // full GET rather than reusing stale data.
        return returnedChecksum != null && returnedChecksum == checksum
    }

    private suspend fun getTrafficEventsCamerasLayerGetCall(impl: AlgoServiceImpl, trafficEventId: Long, radius: Double?, accessToken: String?): AlgoApiResponse<FeatureCollection> {
        val statement = impl.client.prepareRequest {
            method = HttpMethod.Get
            getTrafficEventsCamerasLayerBuildRequest(this, trafficEventId, radius, accessToken)
        }
        val response: HttpResponse = statement.execute()
        // The body is read as text and parsed separately, so malformed GeoJSON gives null data
        // instead of an exception.
        val jsonData = response.call.body<String>()
        val returnData: FeatureCollection? =
                try {
                    FeatureCollection.fromJson(jsonData)
                } catch (_: Exception) {
                    null
                }
        val checksum = response.headers[impl.CHECKSUM_HEADER]
        val totalCount = response.headers[impl.TOTAL_COUNT_HEADER]
        // The response is returned whatever the status, and data is null when the body does not
        // parse. A null checksum here makes the next call skip the HEAD check.
        return AlgoApiResponse(checksum, totalCount, response.status, returnData)
    }

    override suspend fun getTrafficEventsVideoboard(
        previousAlgoApiResponse: AlgoApiResponse<ATVideoboard>?,
        accessToken: String?,
        id: Long,
        radius: Double?
    ): AlgoApiResponse<ATVideoboard>? {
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

    /**
     * Same request as the camera layer, but asks for plain JSON instead of GeoJSON.
     */
    private fun getTrafficEventsVideoboardBuildRequest(builder: HttpRequestBuilder, trafficEventId: Long, radius: Double?, accessToken: String?) {
        builder.headers {
            append(HttpHeaders.Accept, "application/json")
            if (accessToken != null) {
                append(HttpHeaders.Authorization, "Bearer $accessToken")
            }
        }
        builder.url("https://api.traffic-data.example/v3/TrafficEvents/${trafficEventId}/Videoboard")
        if (radius != null) {
            builder.parameter("radius", radius)
        }
    }

}
