package edu.ua.caps.algoTraffic.network.algoservice

import edu.ua.caps.algoTraffic.models.local.AlgoApiResponse
import edu.ua.caps.algoTraffic.models.video.ATCamera
import io.github.dellisd.spatialk.geojson.FeatureCollection
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.get
import io.ktor.client.request.head
import io.ktor.client.request.header
import io.ktor.client.request.headers
import io.ktor.client.request.url
import io.ktor.http.HttpHeaders

/**
 * Header names are injected rather than fixed, and both services read the checksum and total count
 * from them.
 */
class AlgoServiceImpl(
    private val client: HttpClient,
    private val CHECKSUM_HEADER: String,
    private val TOTAL_COUNT_HEADER: String
) : AlgoService {

    override suspend fun getRoutesTrafficEventsLayer(
        previousAlgoApiResponse: AlgoApiResponse<FeatureCollection>?,
        id: String
    ): AlgoApiResponse<FeatureCollection>? {
        fun buildRequest(builder: HttpRequestBuilder, id: String) {
            builder.header(HttpHeaders.Accept, "application/geo+json")
            builder.url("https://api.algotraffic.com/v3/Routes/$id/TrafficEvents")
        }

        // True when the server still reports the checksum of the cached response
        suspend fun headCall(id: String, checksum: String): Boolean {
            // The HEAD uses the same URL and Accept header as the GET, so the checksum refers to
            // the same representation.
            val response = client.head { buildRequest(this, id) }
            val serverChecksum = try {
                response.headers[CHECKSUM_HEADER]
            } catch (e: Exception) {
                null
            }
            // A missing checksum header counts as changed, so the caller falls back to a full GET.
            return serverChecksum != null && serverChecksum == checksum
        }

        suspend fun getCall(id: String): AlgoApiResponse<FeatureCollection>? {
            val response = client.get { buildRequest(this, id) }
            val text = response.body<String>()
            // A body that fails to parse yields null data, but the checksum, total count and
            // status are still returned so the caller can inspect them.
            val collection = try {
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

        return if (previousAlgoApiResponse == null) {
            getCall(id)
        } else {
            // A cached response without a checksum cannot be validated, so it is fetched again
            // with a full GET.
            previousAlgoApiResponse.checksum?.let {
                if (headCall(id, it)) {
                    previousAlgoApiResponse
                } else {
                    getCall(id)
                }
            } ?: getCall(id) ?: getCall(id)
        }
    }

    override suspend fun getRoutesCameras(
        previousAlgoApiResponse: AlgoApiResponse<List<ATCamera>>?,
        accessToken: String?,
        id: String
    ): AlgoApiResponse<List<ATCamera>>? {
        fun buildRequest(builder: HttpRequestBuilder, id: String, accessToken: String?) {
            builder.headers {
                append(HttpHeaders.Accept, "application/json")
                // Without a token no Authorization header is sent, and the same holds for the HEAD
                // check.
                accessToken?.also { append(HttpHeaders.Authorization, "Bearer $it") }
            }
            builder.url("https://api.algotraffic.com/v3/Routes/$id/Cameras")
        }

        // True when the server still reports the checksum of the cached response
        suspend fun headCall(id: String, accessToken: String?, checksum: String): Boolean {
            val response = client.head { buildRequest(this, id, accessToken) }
            val serverChecksum = try {
                response.headers[CHECKSUM_HEADER]
            } catch (e: Exception) {
                null
            }
            return serverChecksum != null && serverChecksum == checksum
        }

        suspend fun getCall(id: String, accessToken: String?): AlgoApiResponse<List<ATCamera>>? {
            val response = client.get { buildRequest(this, id, accessToken) }
            // A failed deserialization yields null cameras rather than throwing, while headers and
            // status are still returned.
            val cameras = try {
                response.body<List<ATCamera>>()
            } catch (e: Exception) {
                null
            }
            return AlgoApiResponse(
                response.headers[CHECKSUM_HEADER],
                response.headers[TOTAL_COUNT_HEADER],
                response.status,
                cameras
            )
        }

        return if (previousAlgoApiResponse == null) {
            getCall(id, accessToken)
        } else {
            previousAlgoApiResponse.checksum?.let {
                if (headCall(id, accessToken, it)) {
                    previousAlgoApiResponse
                } else {
                    getCall(id, accessToken)
                }
            } ?: getCall(id, accessToken) ?: getCall(id, accessToken)
        }
    }

}
