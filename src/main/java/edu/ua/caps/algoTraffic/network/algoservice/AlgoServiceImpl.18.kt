package edu.ua.caps.algoTraffic.network.algoservice

import com.google.gson.reflect.TypeToken
import edu.ua.caps.algoTraffic.models.local.AlgoApiResponse
import edu.ua.caps.algoTraffic.models.video.ATCamera
import edu.ua.caps.algoTraffic.models.weather.CWAlert
import edu.ua.caps.algoTraffic.models.weather.enums.CWAlertCategoryGroup
import edu.ua.caps.algoTraffic.models.weather.enums.CWAreaAbbreviation
import edu.ua.caps.algoTraffic.models.weather.enums.CWSeverity
import io.github.dellisd.spatialk.geojson.FeatureCollection
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.headers
import io.ktor.client.request.request
import io.ktor.client.request.url
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod

class AlgoServiceImpl : AlgoService {

    // ****************** GLOBALS ******************
    companion object {
        private const val BASE_URL = "https://api.algotraffic.com/"
        private const val VERSION = "v3/"
    }

    /**
     * One client is shared by every request this instance makes.
     */
    private val client: HttpClient = HttpClient()

    private val CHECKSUM_HEADER = "X-Response-Checksum"
    private val TOTAL_COUNT_HEADER = "X-Total-Count"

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
    ): AlgoApiResponse<FeatureCollection> {
        val client = impl.client

        return HttpRequestBuilder().let { builder ->
            buildWeatherAlertLayerRequest(
                builder, minLatitude, maxLatitude, baseRadiusMiles, areaAbbreviations, categories,
                effectiveSeverity, categoryGrouping, pageIndex, pageSize, expand
            )
            builder.method = HttpMethod.Get
            val response = client.request(builder)
            val responseText: String = response.body()

            // A body that fails to parse becomes null, but the status and headers are still
            // returned so callers can inspect httpStatus.
            val collection = try {
                FeatureCollection.fromJson(responseText)
            } catch (e: Exception) {
                null
            }

            // The checksum kept here is what the next getWeatherAlertById call sends to the HEAD
            // check.
            AlgoApiResponse(
                checksum = response.headers[impl.CHECKSUM_HEADER],
                totalCount = response.headers[impl.TOTAL_COUNT_HEADER],
                httpStatus = response.status,
                body = collection
            )
        }
    }

    private fun buildWeatherAlertByIdRequest(
        builder: HttpRequestBuilder,
        id: String
    ) = builder.run {
        header(HttpHeaders.Accept, "application/json")
        url(
            BASE_URL +
                    VERSION +
                    "WeatherAlerts/" +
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
            // HEAD reuses the GET's URL and Accept header, so the checksum compared belongs to the
            // same resource.
            builder.method = HttpMethod.Head
            val response = client.request(builder)
            val serverChecksum = try {
                response.headers[impl.CHECKSUM_HEADER]
            } catch (e: Exception) {
                null
            }
            // A missing checksum header counts as a mismatch, so the caller falls back to a full
            // GET rather than trusting stale data.
            serverChecksum != null && serverChecksum == checksum
        }
    }

    private suspend fun getWeatherAlertByIdCall(
        impl: AlgoServiceImpl,
        id: String
    ): AlgoApiResponse<CWAlert> {
        val client = impl.client

        return HttpRequestBuilder().let { builder ->
            buildWeatherAlertByIdRequest(builder, id)
            builder.method = HttpMethod.Get
            val response = client.request(builder)
            val responseText: String = response.body()

            val alert = try {
                // The TypeToken supplies the target type for Gson, and the Gson instance comes
                // from instantTypeAdapterGson.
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
                httpStatus = response.status,
                body = alert
            )
        }
    }

    override suspend fun getWeatherAlertById(
        previousAlgoApiResponse: AlgoApiResponse<CWAlert>?,
        id: String
    ): AlgoApiResponse<CWAlert>? {
        // Conditional fetch. A prior response with a checksum triggers a HEAD request, and a match
        // returns that prior response unchanged. Otherwise a full GET runs. The elvis branch runs
        // only when there is no prior response or it lacks a checksum, because the GET call itself
        // never returns null.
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

    private fun buildWeatherAlertCamerasRequest(
        builder: HttpRequestBuilder,
        id: String,
        accessToken: String?
    ) = builder.run {
        headers {
            append(HttpHeaders.Accept, "application/json")
            // Authorization is added only when a token is given. Otherwise the request goes out
            // without it.
            accessToken?.let { token ->
                append(
                    HttpHeaders.Authorization,
                    "Bearer $token"
                )
            }
        }
        url(
            BASE_URL +
                    VERSION +
                    "WeatherAlerts/" +
                    id +
                    "/Cameras"
        )
    }

    override suspend fun getWeatherAlertCameras(
        previousAlgoApiResponse: AlgoApiResponse<List<ATCamera>>?,
        accessToken: String?,
        id: String
    ): AlgoApiResponse<List<ATCamera>>? {
        // Same checksum pattern as getWeatherAlertById. The HEAD call also receives the access
        // token, so it can reach the same protected endpoint as the GET.
        return previousAlgoApiResponse?.checksum?.let { checkSum ->
            getWeatherAlertCamerasHeadCall(this, id, accessToken, checkSum).let { checksumMatches ->
                if (!checksumMatches) {
                    getWeatherAlertCamerasCall(this, id, accessToken)
                } else {
                    previousAlgoApiResponse
                }
            }
        } ?: getWeatherAlertCamerasCall(this, id, accessToken)
    }

}
