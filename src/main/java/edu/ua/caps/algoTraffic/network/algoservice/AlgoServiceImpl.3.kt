package edu.ua.caps.algoTraffic.network.algoservice

import com.google.gson.reflect.TypeToken
import edu.ua.caps.algoTraffic.models.aldot.ATAldotMessage
import edu.ua.caps.algoTraffic.models.local.AlgoApiResponse
import edu.ua.caps.algoTraffic.models.traffic.enums.ATRegion
import edu.ua.caps.algoTraffic.models.video.ATCamera
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.headers
import io.ktor.client.request.parameter
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod

/**
 * Wraps the AlgoTraffic API with conditional fetching: a HEAD request compares the server's
 * checksum header with the one kept from an earlier response, and the full GET runs only when they
 * differ. The header names are supplied by the caller.
 */
class AlgoServiceImpl(
    private val client: HttpClient,
    private val CHECKSUM_HEADER: String,
    private val TOTAL_COUNT_HEADER: String
) : AlgoService {

    // Returns true when the server still reports the same checksum as the cached response.
    private suspend fun getAldotMessagesHeadCall(
        impl: AlgoServiceImpl,
        accessToken: String?,
        skip: Int?,
        take: Int?,
        flag: Boolean?,
        checksum: String
    ): Boolean {
        val client = impl.client
        val builder = HttpRequestBuilder()
        buildAldotMessagesRequest(builder, accessToken, skip, take, flag)
        // The method is set after the shared builder runs, so HEAD and GET send identical URL,
        // query parameters and headers.
        builder.method = HttpMethod.Head
        val httpStatement: HttpStatement = HttpStatement(builder, client)
        val httpResponse = httpStatement.execute()
        // A failed header lookup becomes null, which counts as "changed" and leads to a fresh GET.
        val checkForChecksum = try {
            httpResponse.headers[impl.CHECKSUM_HEADER]
        } catch (e: Exception) {
            null
        }
        // A missing checksum header never matches, so the cached response is reused only on an
        // exact, non-null match.
        return (checkForChecksum != null && checkForChecksum == checksum)
    }

    private suspend fun getAldotMessagesGetCall(
        impl: AlgoServiceImpl,
        accessToken: String?,
        skip: Int?,
        take: Int?,
        flag: Boolean?,
    ): AlgoApiResponse<List<ATAldotMessage>> {
        val statement = run {
            val client = impl.client
            val builder = HttpRequestBuilder()
            buildAldotMessagesRequest(builder, accessToken, skip, take, flag)
            builder.method = HttpMethod.Get
            HttpStatement(builder, client)
        }
        val response = statement.execute()
        // The body is read as raw text so that a parse failure below gives a null list instead of
        // throwing. Checksum, count and status are still returned in that case.
        val arrayBody: String = response.call.body()
        val objectList = try {
            instantTypeAdapterGson().fromJson<List<ATAldotMessage>>(
                arrayBody,
                object : TypeToken<List<ATAldotMessage>>() {}.type
            )
        } catch (e: Exception) {
            null
        }
        // Either header may be absent. A null checksum here makes the next getCameras call skip
        // the HEAD request and always GET.
        val checksum = response.headers[impl.CHECKSUM_HEADER]
        val totalCount = response.headers[impl.TOTAL_COUNT_HEADER]
        val status = response.status
        return AlgoApiResponse(checksum, totalCount, status, objectList)
    }

    override suspend fun getCameras(
        previousAlgoApiResponse: AlgoApiResponse<List<ATCamera>>?,
        accessToken: String?,
        latitude: Double?,
        longitude: Double?,
        radius: Double?,
        city: String?,
        county: String?,
        place: String?,
        region: List<ATRegion>?,
        skip: Int?,
        take: Int?
    ): AlgoApiResponse<List<ATCamera>> {


        // With no earlier response there is nothing to compare, so only a GET is made.
        when (previousAlgoApiResponse) {
            null ->
                return getCamerasGetCall(
                    this,
                    latitude,
                    longitude,
                    radius,
                    city,
                    county,
                    place,
                    region,
                    skip,
                    take,
                    accessToken
                )//does a get call for no previous response

            else -> {
                // A previous response without a checksum cannot be validated and falls through to
                // the GET after the elvis.
                val checksum: String? = previousAlgoApiResponse.checksum
                val cachedApiResponse: AlgoApiResponse<List<ATCamera>>? = checksum?.let {
                    if (!getCamerasHeadCall(
                            this,
                            latitude,
                            longitude,
                            radius,
                            city,
                            county,
                            place,
                            region,
                            skip,
                            take,
                            accessToken,
                            it
                        )
                    )
                        // When the checksums differ, this path costs two round trips: the HEAD
                        // request, then this GET.
                        getCamerasGetCall(
                            this,
                            latitude,
                            longitude,
                            radius,
                            city,
                            county,
                            place,
                            region,
                            skip,
                            take,
                            accessToken
                        )//does a get call on checksums differ
                    else previousAlgoApiResponse
                } ?: getCamerasGetCall(
                    this,
                    latitude,
                    longitude,
                    radius,
                    city,
                    county,
                    place,
                    region,
                    skip,
                    take,
                    accessToken
                )//does a get call when there is no checksum or no response

                return cachedApiResponse//if checksum does not need update, return cached response
                    ?: return getCamerasGetCall(
                        this,
                        latitude,
                        longitude,
                        radius,
                        city,
                        county,
                        place,
                        region,
                        skip,
                        take,
                        accessToken
                    )//if do not have or need new response, do a get anyway
            }
        }
    }

    private fun buildCamerasRequest(
        builder: HttpRequestBuilder,
        latitude: Double?,
        longitude: Double?,
        radius: Double?,
        city: String?,
        county: String?,
        place: String?,
        region: List<ATRegion>?,
        skip: Int?,
        take: Int?,
        accessToken: String?
    ) {
        builder.headers {
            this@headers.append(HttpHeaders.Accept, "application/json")
            // Authorization is sent only when a token is given, so calls without a token go out
            // unauthenticated.
            accessToken?.let { this@headers.append(HttpHeaders.Authorization, "Bearer $accessToken") }
        }
        builder.url("https://api.algotraffic.com/v3/Cameras")
        latitude?.let { builder.parameter("latitude", latitude) }
        longitude?.let { builder.parameter("longitude", longitude) }
        radius?.let { builder.parameter("radius", radius) }
        city?.let { builder.parameter("city", city) }
        county?.let { builder.parameter("county", county) }
        place?.let { builder.parameter("place", place) }
        // Each region adds its own repeated "region" parameter, for example two regions give
        // region=A&region=B. An empty list adds nothing.
        region?.let { regions ->
            regions.forEach { builder.parameter("region", it) }
        }
        skip?.let { builder.parameter("skip", skip) }
        take?.let { builder.parameter("take", take) }
    }

    // Returns true when the server still reports the same checksum as the cached response.
    private suspend fun getCamerasHeadCall(
        impl: AlgoServiceImpl,
        latitude: Double?,
        longitude: Double?,
        radius: Double?,
        city: String?,
        county: String?,
        place: String?,
        region: List<ATRegion>?,
        skip: Int?,
        take: Int?,
        accessToken: String?,
        checksum: String
    ): Boolean {
        val httpStatement = run {
            val client = impl.client
            val builder = HttpRequestBuilder()
            buildCamerasRequest(
                builder,
                latitude,
                longitude,
                radius,
                city,
                county,
                place,
                region,
                skip,
                take,
                accessToken
            )
            builder.method = HttpMethod.Head
            HttpStatement(builder, client)
        }
        val call: HttpResponse = httpStatement.execute()
        val checkForChecksum = try {
            call.headers[impl.CHECKSUM_HEADER]
        } catch (e: Exception) {
            null
        }
        // A missing or unreadable header yields false, forcing a refetch rather than trusting the
        // cache.
        return checkForChecksum?.let { checkForChecksum == checksum } ?: false
    }

}
