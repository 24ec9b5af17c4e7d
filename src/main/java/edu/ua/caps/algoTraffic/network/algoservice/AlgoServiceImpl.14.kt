package edu.ua.caps.algoTraffic.network.algoservice

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import edu.ua.caps.algoTraffic.models.local.AlgoApiResponse
import edu.ua.caps.algoTraffic.models.video.ATCamera
import edu.ua.caps.algoTraffic.models.video.ATVideoboard
import io.github.dellisd.spatialk.geojson.FeatureCollection
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.headers
import io.ktor.client.request.prepareRequest
import io.ktor.client.request.url
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod

class AlgoServiceImpl : AlgoService {
    private suspend fun getRoutesCamerasGetCall(
        id: String?,
        accessToken: String?,
    ): AlgoApiResponse<List<ATCamera>> {

        val response =
            client.prepareRequest {
                getRoutesCamerasBuildRequest(this, id, accessToken)
                method = HttpMethod.Get
            }.execute()
        val response_string = response.call.body<String>()
        var response_cameras: List<ATCamera>? = null
        try {
            // Parse failures are swallowed, so callers must check status and a null data rather
            // than expect an exception.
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
            totalCounts = totalcountReturned,
            status = response.status,
            data = response_cameras
        )
    }

    override suspend fun getRoutesCamerasLayer(
        previousAlgoApiResponse: AlgoApiResponse<FeatureCollection>?,
        accessToken: String?,
        id: String?
    ): AlgoApiResponse<FeatureCollection> {
        // Reuse the previous response while the server's checksum still matches it.
        if (previousAlgoApiResponse != null) {
            previousAlgoApiResponse.checksum?.let {
                if (getRoutesCamerasLayerHeadCall(id, accessToken, it)) {
                    return previousAlgoApiResponse
                } else {
                    return getRoutesCamerasLayerGetCall(id, accessToken)
                }
            } ?: return getRoutesCamerasLayerGetCall(id, accessToken)
        }
        return getRoutesCamerasLayerGetCall(id, accessToken)
    }

    /**
     * HEAD and GET share this builder so the checksum comparison targets the same URL and headers;
     * each caller sets the method.
     */
    private fun getRoutesCamerasLayerBuildRequest(
        builder: HttpRequestBuilder,
        id: String?,
        accessToken: String?,
    ) {
        builder.headers {
            append(HttpHeaders.Accept, "application/geo+json")
            // Authorization is sent only when a token is present.
            accessToken?.let { append(HttpHeaders.Authorization, "Bearer $it") }
        }
        builder.url("https://api.roads.example/v3/Routes/" + id + "/Cameras/Layer")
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
            // A missing checksum header gives null, which never equals the stored checksum, so the
            // caller falls back to a full GET.
            response.headers[CHECKSUM_HEADER] == checksum
        } catch (ignore: Exception) {
            false
        }
    }

    private suspend fun getRoutesCamerasLayerGetCall(
        id: String?,
        accessToken: String?,
    ): AlgoApiResponse<FeatureCollection> {

        val response =
            client.prepareRequest {
                getRoutesCamerasLayerBuildRequest(this, id, accessToken)
                method = HttpMethod.Get
            }.execute()
        val response_string = response.call.body<String>()
        var response_featureCollection: FeatureCollection? = null
        try {
            // A body that isn't valid GeoJSON, such as an error page, leaves data null while
            // status and headers are still returned.
            response_featureCollection = FeatureCollection.fromJson(response_string)
        } catch (_: Exception) {

        }
        // Keeping the checksum lets the next call revalidate with a cheap HEAD instead of
        // downloading the layer again.
        val checksumReturned: String? = response.headers.get(CHECKSUM_HEADER)
        val totalcountReturned = response.headers.get(TOTAL_COUNT_HEADER)
        return AlgoApiResponse(
            checksum = checksumReturned,
            totalCounts = totalcountReturned,
            status = response.status,
            data = response_featureCollection
        )
    }

    override suspend fun getRoutesVideoboard(
        previousAlgoApiResponse: AlgoApiResponse<ATVideoboard>?,
        accessToken: String?,
        id: String?
    ): AlgoApiResponse<ATVideoboard> {
        // Same revalidation as the cameras layer: a matching checksum reuses the previous
        // response, otherwise it does a full GET.
        if (previousAlgoApiResponse != null) {
            previousAlgoApiResponse.checksum?.let {
                if (getRoutesVideoboardHeadCall(id, accessToken, it)) {
                    return previousAlgoApiResponse
                } else {
                    return getRoutesVideoboardGetCall(id, accessToken)
                }
            } ?: return getRoutesVideoboardGetCall(id, accessToken)
        }
        return getRoutesVideoboardGetCall(id, accessToken)
    }
}
