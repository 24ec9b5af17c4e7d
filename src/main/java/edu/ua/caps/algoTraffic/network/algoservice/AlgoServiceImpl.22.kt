package edu.ua.caps.algoTraffic.network.algoservice

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import edu.ua.caps.algoTraffic.models.local.AlgoApiResponse
import edu.ua.caps.algoTraffic.models.user.AAUserAuthorizationProfile
import edu.ua.caps.algoTraffic.models.video.ATVideoboard
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.headers
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod

class AlgoServiceImpl(
    private val client: HttpClient,
    private val checksumHeader: String,
    private val totalCountHeader: String
) : AlgoService {

    // MARK: - Zone Videoboard API (GET & HEAD)
    private fun HttpRequestBuilder.buildZoneVideoboardRequest(zoneId: String, accessToken: String?) {
        headers {
            append(HttpHeaders.Accept, "application/json")
            // With a null token the request is sent without an Authorization header.
            if (accessToken != null) {
                append(HttpHeaders.Authorization, "Bearer $accessToken")
            }
        }
        url("https://api.roadinfo.example/v3/Zones/$zoneId/Videoboard")
    }

    // True when the server reports the same checksum as the one already held.
    private suspend fun zoneVideoboardHeadCall(
        zoneId: String,
        accessToken: String?,
        expectedChecksum: String?
    ): Boolean {
        val request = HttpRequestBuilder().apply {
            // HEAD and GET share this builder, so they hit the same URL with the same headers and
            // their checksums stay comparable.
            buildZoneVideoboardRequest(zoneId, accessToken)
            method = HttpMethod.Head
        }
        val httpResponse: HttpResponse = HttpStatement(request, client).execute()
        // Any failure while reading the header is treated as a missing header, so it counts as a
        // mismatch.
        val receivedChecksum = try { httpResponse.headers[checksumHeader] } catch (_: Exception) { null }
        // The null check makes a missing checksum header count as a mismatch. Without it, a
        // missing header and a null expectedChecksum would compare equal.
        return (receivedChecksum != null && receivedChecksum == expectedChecksum)
    }

    private suspend fun zoneVideoboardGetCall(
        zoneId: String,
        accessToken: String?
    ): AlgoApiResponse<ATVideoboard> {
        val request = HttpRequestBuilder().apply {
            buildZoneVideoboardRequest(zoneId, accessToken)
            method = HttpMethod.Get
        }
        val httpResponse: HttpResponse = HttpStatement(request, client).execute()
        val responseString = httpResponse.body<String>()
        // A body that fails to parse, such as an error page, gives null data. The status and
        // headers are still returned, so callers can check the status.
        val data: ATVideoboard? = try {
            Gson().fromJson(responseString, object : TypeToken<ATVideoboard>() {}.type)
        } catch (_: Exception) { null }
        val checksum = httpResponse.headers[checksumHeader]
        val totalCount = httpResponse.headers[totalCountHeader]
        return AlgoApiResponse(checksum, totalCount, httpResponse.status, data)
    }

    // MARK: - User Profile API (GET)
    private fun HttpRequestBuilder.buildUserProfileRequest(accessToken: String) {
        headers {
            append(HttpHeaders.Accept, "application/json")
            append(HttpHeaders.Authorization, "Bearer $accessToken")
        }
        url("https://api.roadinfo.example/v3/Users/Profiles")
    }

    private suspend fun userProfileGetCall(accessToken: String): AAUserAuthorizationProfile? {
        val request = HttpRequestBuilder().apply {
            buildUserProfileRequest(accessToken)
            method = HttpMethod.Get
        }
        val httpResponse: HttpResponse = HttpStatement(request, client).execute()
        val responseString = httpResponse.body<String>()
        // The status is not checked here. Any body that fails to parse gives null.
        return try {
            instantTypeAdapterGson().fromJson(responseString, object : TypeToken<AAUserAuthorizationProfile>() {}.type)
        } catch (_: Exception) { null }
    }

    override suspend fun getUserProfile(accessToken: String): AAUserAuthorizationProfile? {
        return userProfileGetCall(accessToken)
    }
}
