package edu.ua.caps.algoTraffic.network.algoservice

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import edu.ua.caps.algoTraffic.models.local.AlgoApiResponse
import edu.ua.caps.algoTraffic.models.video.ATCamera
import edu.ua.caps.algoTraffic.models.video.ATVideoboard
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.head
import io.ktor.client.request.headers
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpHeaders

// Lookups first try a HEAD request and compare the returned checksum header with the stored one;
// only when it differs (or is missing) is a full GET request made.
class AlgoServiceImpl(
    private val client: HttpClient,
    private val CHECKSUM_HEADER: String,
    private val TOTAL_COUNT_HEADER: String,
) : AlgoService {
    override suspend fun getWeatherAlertVideoboard(
        previousAlgoApiResponse: AlgoApiResponse<ATVideoboard>?,
        accessToken: String?,
        id: String
    ): AlgoApiResponse<ATVideoboard>? {
        // With nothing cached there is nothing to compare against, so HEAD is skipped.
        if (previousAlgoApiResponse == null) {
            return getWeatherAlertVideoboardGetCall(accessToken, id)
        }

        // A stored response without a checksum cannot be validated by HEAD, so it falls through to
        // a plain GET below.
        val checksum = previousAlgoApiResponse.checksum
        if (checksum != null) {
            // True only when the server sends the checksum header and it exactly matches the
            // stored one; the previous response is then reused and no body is downloaded.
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
    ): AlgoApiResponse<ATVideoboard>? {
        val response: HttpResponse = client.get {
            headers {
                append(HttpHeaders.Accept, "application/json")
                // Without a token the request is sent with no Authorization header.
                if (accessToken != null) {
                    append(HttpHeaders.Authorization, "Bearer $accessToken")
                }
            }
            url("https://api.roadinfo.example/v3/WeatherAlerts/$id/Videoboard")
        }

        // The body is read as text whatever the status code, so error bodies reach the parser too.
        val radioBody: String = response.body()

        // A body that does not parse yields a null result instead of throwing; status and headers
        // are still returned.
        val result = try {
            val jsonSerializer = Gson()
            val radioListType = object : TypeToken<ATVideoboard>() {}.type
            val atVideoboard = jsonSerializer.fromJson<ATVideoboard>(radioBody, radioListType)
            atVideoboard
        } catch (e: Exception) {
            null
        }

        // Null when the header is absent, which makes the next lookup skip HEAD and do a GET.
        val checksum = response.headers[CHECKSUM_HEADER]

        val totalCount = response.headers[TOTAL_COUNT_HEADER]


        // A response object is built even for error statuses, so callers must check the status and
        // result.
        return AlgoApiResponse(checksum, totalCount, response.status, result)
    }

    //attempts a head call to determine if an update should even be done
    private suspend fun getWeatherAlertVideoboardHeadCall(
        accessToken: String?,
        id: String,
        checksum: String,
    ): Boolean {
        val response: HttpResponse = client.head {
            headers {
                append(HttpHeaders.Accept, "application/json")
                if (accessToken != null) {
                    append(HttpHeaders.Authorization, "Bearer $accessToken")
                }
            }
            url("https://api.roadinfo.example/v3/WeatherAlerts/$id/Videoboard")
        }

        return try {
            val newChecksum = response.headers[CHECKSUM_HEADER]
            // A missing header counts as changed, forcing a refetch.
            newChecksum?.equals(checksum) ?: false
        } catch (e: Exception) {
            false
        }
    }
    override suspend fun getZoneCameras(
        previousAlgoApiResponse: AlgoApiResponse<List<ATCamera>>?,
        accessToken: String?,
        zone: String,
    ): AlgoApiResponse<List<ATCamera>>? {
        // No cached response, so the cameras are fetched directly without a HEAD check.
        if (previousAlgoApiResponse == null) {
            return getZoneCamerasGetCall(zone, accessToken)
        }

        val checksum = previousAlgoApiResponse.checksum
        if (checksum != null) {
            if (getZoneCamerasHeadCall(accessToken, zone, checksum)) {
                return previousAlgoApiResponse
            }
            else {
                var updateResponse = getZoneCamerasGetCall(zone, accessToken)
                if (updateResponse != null) {
                    return updateResponse
                }
            }
        }

        var updateResponse = getZoneCamerasGetCall(zone, accessToken)
        if (updateResponse != null) {
            return updateResponse
        }

        //one last try, get
        return getZoneCamerasGetCall(zone, accessToken)
    }

    //attempts a head call to determine if an update should even be done
    private suspend fun getZoneCamerasHeadCall(
        accessToken: String?,
        zone: String,
        checksum: String,
    ): Boolean {
        val response: HttpResponse = client.head {
            headers {
                append(HttpHeaders.Accept, "application/json")
                if (accessToken != null) {
                    append(HttpHeaders.Authorization, "Bearer $accessToken")
                }
            }
            url("https://api.roadinfo.example/v3/Zones/$zone/Cameras")
        }

        return try {
            val newChecksum = response.headers[CHECKSUM_HEADER]
            newChecksum?.equals(checksum) ?: false
        } catch (e: Exception) {
            false
        }
    }
}
