package edu.ua.caps.algoTraffic.network.algoservice

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import edu.ua.caps.algoTraffic.models.local.AlgoApiResponse
import edu.ua.caps.algoTraffic.models.location.ATGeocode
import edu.ua.caps.algoTraffic.models.video.ATVideoboard
import io.github.dellisd.spatialk.geojson.FeatureCollection
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.client.request.url
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod

class AlgoServiceImpl(
    private val client: HttpClient,
    private val CHECKSUM_HEADER: String,
    private val TOTAL_COUNT_HEADER: String
) : AlgoService {

    override suspend fun getFerriesLayer(previousAlgoApiResponse: AlgoApiResponse<FeatureCollection>?): AlgoApiResponse<FeatureCollection>? {
        // A previous response without a checksum cannot be validated, so it always triggers a full
        // GET.
        if(previousAlgoApiResponse?.checksum != null) {
            if(getFerriesHeadCall(this, previousAlgoApiResponse.checksum)) {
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
            return getFerriesGetCall(this)
        }
    }

    /**
     * HEAD and GET share this builder so the checksum compared in the HEAD call comes from the
     * same URL and Accept header as the cached GET.
     */
    private fun HttpRequestBuilder.buildFerriesRequest() {
        header(HttpHeaders.Accept, "application/geo+json")
        url("https://api.algotraffic.com/v3/Ferries")
    }

    // True when the server still reports the checksum of the previous response
    private suspend fun getFerriesHeadCall(impl: AlgoServiceImpl, previousChecksum: String): Boolean {
        val response = impl.client.request {
            buildFerriesRequest()
            method = HttpMethod.Head
        }

        // A header lookup failure is treated as no checksum.
        val checksum = try {
            response.headers[impl.CHECKSUM_HEADER]
        }
        catch(e: Exception) {
            null
        }

        // A missing checksum never matches, so the caller falls back to a full GET instead of
        // reusing stale data.
        return checksum != null && checksum == previousChecksum
    }

    private suspend fun getFerriesGetCall(impl: AlgoServiceImpl): AlgoApiResponse<FeatureCollection> {
        val response = impl.client.request {
            buildFerriesRequest()
            method = HttpMethod.Get
        }

        // The body is read as text and parsed here, so a malformed payload is caught below instead
        // of failing the request.
        val bodyJson = response.body<String>()

        // A body that fails to parse yields a null payload, but the status, checksum and total
        // count are still returned, so callers must null-check the body.
        val bodyObject = try {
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
        val response = impl.client.request {
            buildTrafficEventsVideoboardRequest(id, limit, offset)
            method = HttpMethod.Head
        }

        val checksum = try {
            response.headers[impl.CHECKSUM_HEADER]
        } catch(e: Exception) {
            null
        }

        return checksum != null && previousChecksum == checksum
    }

    private suspend fun getTrafficEventsVideoboardGetCall(
        impl: AlgoServiceImpl,
        id: Long,
        limit: Double?,
        offset: String?,
    ): AlgoApiResponse<ATVideoboard?> {
        val response = impl.client.request {
            buildTrafficEventsVideoboardRequest(id, limit, offset)
            method = HttpMethod.Get
        }

        val responseBody = response.body<String>()
        val json = try {
            Gson().fromJson<ATVideoboard>(responseBody, object : TypeToken<ATVideoboard>(){}.type)
        }
        catch(e: Exception) {
            null
        }
        val checksum = response.headers[impl.CHECKSUM_HEADER]
        val totalCount = response.headers[impl.TOTAL_COUNT_HEADER]
        return AlgoApiResponse<ATVideoboard?>(checksum, totalCount, response.status, json)
    }

    override suspend fun getLocations(
        previousAlgoApiResponse: AlgoApiResponse<List<ATGeocode>>?,
        query: String,
        referenceLatitude: Double?,
        referenceLongitude: Double?
    ): AlgoApiResponse<List<ATGeocode>>? {
        // The HEAD request uses the current query and coordinates. A previous response from
        // another query is reused only if the server reports the same checksum for this one.
        if(previousAlgoApiResponse?.checksum != null) {
            if(locationsHeadCall(this, query, referenceLatitude, referenceLongitude, previousAlgoApiResponse.checksum)) {
                return previousAlgoApiResponse
            }
            else {
                locationsGetCall(this, query, referenceLatitude, referenceLongitude)?.let {
                    return it
                } ?: run {
                    return locationsGetCall(this, query, referenceLatitude, referenceLongitude)
                }
            }
        }
        else {
            return locationsGetCall(this, query, referenceLatitude, referenceLongitude)
        }
    }
}
