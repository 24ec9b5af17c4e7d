package edu.ua.caps.algoTraffic.network.algoservice

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import edu.ua.caps.algoTraffic.models.local.AlgoApiResponse
import edu.ua.caps.algoTraffic.models.video.ATCamera
import io.github.dellisd.spatialk.geojson.FeatureCollection
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.headers
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod

class AlgoServiceImpl(
    private val client: HttpClient,
    private val CHECKSUM_HEADER: String,
    private val TOTAL_COUNT_HEADER: String
): AlgoService {

    /* Returns true when the server still reports the given checksum. */
    private suspend fun getWeatherAlertCamerasHeadCall(
        algoService: AlgoServiceImpl,
        weatherAlertId: String,
        accessToken: String,
        checksum: String
    ): Boolean {
        val response = HttpStatement(HttpRequestBuilder().apply {
            algoService.getWeatherAlertCamerasBuildRequest(this, weatherAlertId, accessToken)
            // Set after the shared builder so HEAD targets the same URL and headers as the GET.
            method = HttpMethod.Head
        }, algoService.client).execute()
        val removeIfNullChecksumHeader = try {
            response.headers[algoService.CHECKSUM_HEADER]
        } catch (e: Exception) {
            null
        }
        // Gives false when the header is absent or cannot be read, which makes the caller refetch.
        return removeIfNullChecksumHeader?.let { checksumHeader -> checksum == checksumHeader } ?: false
    }

    private suspend fun getWeatherAlertCamerasGetCall(
        algoService: AlgoServiceImpl,
        weatherAlertId: String,
        accessToken: String
    ): AlgoApiResponse<List<ATCamera>> {
        val response = HttpStatement(HttpRequestBuilder().apply {
            algoService.getWeatherAlertCamerasBuildRequest(this, weatherAlertId, accessToken)
            method = HttpMethod.Get
        }, algoService.client).execute()
        val result = response.body<String>()
        var camList: List<ATCamera>? = null
        try {
            // TypeToken keeps the List element type for Gson. On a parse failure the body is null
            // but status and headers are still returned.
            camList = Gson().fromJson(result, object : TypeToken<List<ATCamera>>() {}.type)
        } catch (e: Exception) {
            /* Catch the JSON error silently. */
        }
        return AlgoApiResponse(
            checksum = response.headers[algoService.CHECKSUM_HEADER],
            totalCount = response.headers[algoService.TOTAL_COUNT_HEADER],
            status = response.status,
            body = camList
        )
    }

    override suspend fun getWeatherAlertCamerasLayer(
        previousAlgoApiResponse: AlgoApiResponse<FeatureCollection>?,
        accessToken: String?,
        id: String?
    ): AlgoApiResponse<FeatureCollection> {
        // Without a previous response, always do a full GET. Otherwise a HEAD request checks
        // whether the server still reports the stored checksum, so an unchanged layer costs no
        // body download.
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
            if (prevChecksum != null) {
                /* Previous checksum exists. */
                val unchanged = getWeatherAlertCamerasLayerHeadCall(
                    this,
                    id,
                    accessToken,
                    prevChecksum
                )
                // The same previous object is returned, so its status and total count are reused
                // as well.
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

    private fun getWeatherAlertCamerasLayerBuildRequest(
        requestBuilder: HttpRequestBuilder,
        weatherAlertId: String?,
        algoToken: String?
    ) {
        requestBuilder.apply {
            headers {
                append(HttpHeaders.Accept, "application/geo+json")
                algoToken?.let {
                    // Authorization is only sent when a token is given. Otherwise the request goes
                    // out without it.
                    append(HttpHeaders.Authorization, "Bearer $algoToken")
                }
            }
            url("https://api.traffic-data.example/v3/WeatherAlerts/$weatherAlertId/Cameras/Layer")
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
            // Set after the shared builder so HEAD targets the same URL and headers as the GET
            // whose checksum was stored.
            method = HttpMethod.Head
        }, algoService.client).execute()
        val removeIfNullChecksumHeader = try {
            response.headers[algoService.CHECKSUM_HEADER]
        } catch (e: Exception) {
            null
        }
        // Gives false when the header is absent or cannot be read, so a missing checksum always
        // leads to a full GET.
        return removeIfNullChecksumHeader?.let { checksumHeader -> checksum == checksumHeader } ?: false
    }

    private suspend fun getWeatherAlertCamerasLayerGetCall(
        algoService: AlgoServiceImpl,
        weatherAlertId: String?,
        algoToken: String?
    ): AlgoApiResponse<FeatureCollection> {
        val response = HttpStatement(HttpRequestBuilder().apply {
            algoService.getWeatherAlertCamerasLayerBuildRequest(this, weatherAlertId, algoToken)
            method = HttpMethod.Get
        }, algoService.client).execute()
        // Read as text first so a malformed payload is caught below instead of failing inside the
        // client.
        val result = response.body<String>()
        var featureCollection: FeatureCollection? = null
        try {
            // On bad JSON the body stays null while status and headers are still returned, so
            // callers must check the body itself.
            featureCollection = FeatureCollection.fromJson(result)
        } catch (e: Exception) {
            /* Catch the JSON error silently. */
        }
        return AlgoApiResponse(
            checksum = response.headers[algoService.CHECKSUM_HEADER],
            totalCount = response.headers[algoService.TOTAL_COUNT_HEADER],
            status = response.status,
            body = featureCollection)
    }
}
