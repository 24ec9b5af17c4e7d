package edu.ua.caps.algoTraffic.network.algoservice

import edu.ua.caps.algoTraffic.models.local.AlgoApiResponse
import edu.ua.caps.algoTraffic.models.weather.CWAlert
import edu.ua.caps.algoTraffic.models.weather.enums.CWAlertCategoryGroup
import edu.ua.caps.algoTraffic.models.weather.enums.CWAreaAbbreviation
import edu.ua.caps.algoTraffic.models.weather.enums.CWSeverity
import io.github.dellisd.spatialk.geojson.FeatureCollection
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod

/**
 * Wraps the given HttpClient. The checksum and total-count header names are passed in rather than
 * fixed here.
 */
class AlgoServiceImpl(
    private val client: HttpClient,
    private val CHECKSUM_HEADER: String,
    private val TOTAL_COUNT_HEADER: String,
) : AlgoService {
    // Reuses the previous response when the server's checksum still matches it
    override suspend fun getTravelerInformationSystems(
        previousAlgoApiResponse: AlgoApiResponse<FeatureCollection>?
    ): AlgoApiResponse<FeatureCollection> {
        if (previousAlgoApiResponse == null) {
            return getTravelerInformationSystemsGetCall()
        }

        // A previous response without a checksum cannot be validated, so it is always refetched.
        val checksum = previousAlgoApiResponse.checksum
            ?: return getTravelerInformationSystemsGetCall()

        // On a checksum match the earlier response object is returned as is, and no body is
        // downloaded.
        if (getTravelerInformationSystemsHeadCall(checksum)) {
            return previousAlgoApiResponse
        }

        return getTravelerInformationSystemsGetCall()
    }

    /**
     * HEAD and GET both build from this, so the checksum they compare belongs to the same URL and
     * Accept type.
     */
    private fun getTravelerInformationSystemsBuildRequest(requestBuilder: HttpRequestBuilder) {
        requestBuilder.header(HttpHeaders.Accept, "application/geo+json")

        requestBuilder.url("https://api.algotraffic.com/v3/TravelerInformationSystems")
    }

    private suspend fun getTravelerInformationSystemsHeadCall(checksum: String): Boolean {
        val requestBuilder = HttpRequestBuilder()

        getTravelerInformationSystemsBuildRequest(requestBuilder)

        requestBuilder.method = HttpMethod.Head

        val response: HttpResponse = HttpStatement(requestBuilder, client).execute()

        // A missing or unreadable checksum header becomes null. Null never counts as a match, so
        // the caller falls back to a full GET.
        val headerChecksum: String? = try {
            response.headers[CHECKSUM_HEADER]
        } catch (e: Exception) {
            null
        }

        return (headerChecksum != null) && (checksum == headerChecksum)
    }

    private suspend fun getTravelerInformationSystemsGetCall(): AlgoApiResponse<FeatureCollection> {
        val requestBuilder = HttpRequestBuilder()

        getTravelerInformationSystemsBuildRequest(requestBuilder)

        requestBuilder.method = HttpMethod.Get

        val response: HttpResponse = HttpStatement(requestBuilder, client).execute()

        // The body is read as text first so a parse failure can be caught. Invalid JSON yields
        // null data, but the status and headers are still returned.
        val body: String = response.body()

        val bodyData: FeatureCollection? = try {
            FeatureCollection.fromJson(body)
        } catch (e: Exception) {
            null
        }

        // If this header is absent, the stored checksum is null and the next call skips the HEAD
        // check.
        val checksum: String? = response.headers[CHECKSUM_HEADER]

        val totalResults: String? = response.headers[TOTAL_COUNT_HEADER]

        return AlgoApiResponse(
            checksum,
            totalResults,
            response.status,
            bodyData,
        )
    }

    // Reuses the previous response when the server's checksum still matches it
    override suspend fun getWeatherAlertsActive(
        previousAlgoApiResponse: AlgoApiResponse<List<CWAlert>>?,
        latitude: Double?,
        longitude: Double?,
        radius: Double?,
        area: List<CWAreaAbbreviation>?,
        zone: List<String>?,
        severity: List<CWSeverity>?,
        group: List<CWAlertCategoryGroup>?,
        skip: Int?,
        take: Int?,
        includeGeometry: Boolean?
    ): AlgoApiResponse<List<CWAlert>> {
        if (previousAlgoApiResponse == null) {
            return getWeatherAlertsActiveGetCall(
                latitude, longitude, radius, area, zone, severity, group, skip, take, includeGeometry,
            )
        }

        val checksum = previousAlgoApiResponse.checksum
            ?: return getWeatherAlertsActiveGetCall(
                latitude, longitude, radius, area, zone, severity, group, skip, take, includeGeometry,
            )

        // The check gets the same filters as the GET, so the checksum refers to this exact query.
        if (getWeatherAlertsActiveHeadCall(
                latitude,
                longitude,
                radius,
                area,
                zone,
                severity,
                group,
                skip,
                take,
                includeGeometry,
                checksum,
            )
        ) {
            return previousAlgoApiResponse
        }

        return getWeatherAlertsActiveGetCall(
            latitude,
            longitude,
            radius,
            area,
            zone,
            severity,
            group,
            skip,
            take,
            includeGeometry,
        )
    }

    /**
     * Null arguments add no query parameter. Each list item adds its own repeated parameter, e.g.
     * area=[A, B] gives area=A&area=B. An empty list adds nothing.
     */
    private fun getWeatherAlertsActiveBuildRequest(
        requestBuilder: HttpRequestBuilder,
        latitude: Double?,
        longitude: Double?,
        radius: Double?,
        area: List<CWAreaAbbreviation>?,
        zone: List<String>?,
        severity: List<CWSeverity>?,
        group: List<CWAlertCategoryGroup>?,
        skip: Int?,
        take: Int?,
        includeGeometry: Boolean?
    ) {
        requestBuilder.header(HttpHeaders.Accept, "application/json")

        requestBuilder.url("https://api.algotraffic.com/v3/WeatherAlerts/Active")

        if (latitude != null) {
            requestBuilder.parameter("latitude", latitude)
        }

        if (longitude != null) {
            requestBuilder.parameter("longitude", longitude)
        }

        if (radius != null) {
            requestBuilder.parameter("radius", radius)
        }

        if (area != null) {
            for (item in area) {
                requestBuilder.parameter("area", item)
            }
        }

        if (zone != null) {
            for (item in zone) {
                requestBuilder.parameter("zone", item)
            }
        }

        if (severity != null) {
            for (item in severity) {
                requestBuilder.parameter("severity", item)
            }
        }

        if (group != null) {
            for (item in group) {
                requestBuilder.parameter("group", item)
            }
        }

        if (skip != null) {
            requestBuilder.parameter("skip", skip)
        }

        if (take != null) {
            requestBuilder.parameter("take", take)
        }

        if (includeGeometry != null) {
            requestBuilder.parameter("includeGeometry", includeGeometry)
        }
    }

}
