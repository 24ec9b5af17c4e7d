package edu.ua.caps.algoTraffic.network.algoservice

import com.google.gson.reflect.TypeToken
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
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod

/**
 * The checksum and total-count header names are passed in rather than fixed here. Every request
 * reads them by these names.
 */
class AlgoServiceImpl(
    private val client: HttpClient,
    private val CHECKSUM_HEADER: String,
    private val TOTAL_COUNT_HEADER: String
) : AlgoService {


    // Returns true when the server still reports the given checksum, i.e. the data is unchanged.
    private suspend fun getWeatherAlertLayerHeadCall(
        latitude: Double?,
        longitude: Double?,
        radius: Double?,
        area: List<CWAreaAbbreviation>?,
        zone: List<String>?,
        severity: List<CWSeverity>?,
        group: List<CWAlertCategoryGroup>?,
        skip: Int?,
        take: Int?,
        includeGeometry: Boolean?,
        checksum: String
    ): Boolean {
        val requestBuilder = HttpRequestBuilder()
        getWeatherAlertLayerBuildRequest(
            requestBuilder,
            latitude,
            longitude,
            radius,
            area,
            zone,
            severity,
            group,
            skip,
            take,
            includeGeometry
        )
        // The method is set after the shared builder runs, so one builder serves both HEAD and
        // GET.
        requestBuilder.method = HttpMethod.Head
        val request = HttpStatement(requestBuilder, client)
        val response = request.execute()
        // Any failure reading the header is treated the same as the header being absent.
        val headerChecksum = try {
            response.headers[CHECKSUM_HEADER]
        } catch (e: Exception) {
            null
        }
        // A missing checksum header counts as changed data, which makes the caller fetch again.
        return headerChecksum != null && headerChecksum == checksum
    }

    private suspend fun getWeatherAlertsActiveGetCall(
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
        val requestBuilder = HttpRequestBuilder()
        getWeatherAlertsActiveBuildRequest(
            requestBuilder,
            latitude,
            longitude,
            radius,
            area,
            zone,
            severity,
            group,
            skip,
            take,
            includeGeometry
        )
        requestBuilder.method = HttpMethod.Get
        val request = HttpStatement(requestBuilder, client)
        val response = request.execute()
        val bodyAsString = response.call.body<String>()
        // A parse failure gives a null body, but the checksum, total count and status are still
        // returned with it.
        val body = try {
            // The TypeToken keeps the CWAlert element type, which a plain List class would lose to
            // erasure at runtime.
            instantTypeAdapterGson().fromJson<List<CWAlert>>(
                bodyAsString,
                object : TypeToken<List<CWAlert>>() {}.type
            )
        } catch (e: Exception) {
            null
        }
        // Either header may be null when the server omits it.
        val checksum = response.headers[CHECKSUM_HEADER]
        val totalCount = response.headers[TOTAL_COUNT_HEADER]
        return AlgoApiResponse(checksum, totalCount, response.status, body)
    }

    // Returns true when the server still reports the given checksum, i.e. the data is unchanged.
    private suspend fun getWeatherAlertsActiveHeadCall(
        latitude: Double?,
        longitude: Double?,
        radius: Double?,
        area: List<CWAreaAbbreviation>?,
        zone: List<String>?,
        severity: List<CWSeverity>?,
        group: List<CWAlertCategoryGroup>?,
        skip: Int?,
        take: Int?,
        includeGeometry: Boolean?,
        checksum: String
    ): Boolean {
        val requestBuilder = HttpRequestBuilder()
        getWeatherAlertsActiveBuildRequest(
            requestBuilder,
            latitude,
            longitude,
            radius,
            area,
            zone,
            severity,
            group,
            skip,
            take,
            includeGeometry
        )
        requestBuilder.method = HttpMethod.Head
        val request = HttpStatement(requestBuilder, client)
        val response = request.execute()
        val headerChecksum = try {
            response.headers[CHECKSUM_HEADER]
        } catch (e: Exception) {
            null
        }
        return headerChecksum != null && headerChecksum == checksum
    }

    override suspend fun getWeatherAlertLayer(
        previousAlgoApiResponse: AlgoApiResponse<FeatureCollection>?,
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
    ): AlgoApiResponse<FeatureCollection>? {
        // With no earlier response there is nothing to compare against, so no HEAD call is made.
        if (previousAlgoApiResponse == null) {
            return getWeatherAlertLayerGetCall(
                latitude,
                longitude,
                radius,
                area,
                zone,
                severity,
                group,
                skip,
                take,
                includeGeometry
            )
        }
        val previousChecksum = previousAlgoApiResponse.checksum
        // Reuse the previous response while its checksum is still current, otherwise fetch again.
        val latestResponse = if (previousChecksum != null) {
            // The HEAD request carries the same query as the GET, so the checksum it returns
            // describes the same filtered result. Both calls must keep getting identical
            // arguments.
            if (getWeatherAlertLayerHeadCall(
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
                    previousChecksum
                )
            ) previousAlgoApiResponse else getWeatherAlertLayerGetCall(
                latitude,
                longitude,
                radius,
                area,
                zone,
                severity,
                group,
                skip,
                take,
                includeGeometry
            )
        } else null
        // Only reached when the previous checksum was null. A fresh GET is made, and if it returns
        // null a second GET is attempted, whose result is returned as is.
        return latestResponse ?: getWeatherAlertLayerGetCall(
            latitude,
            longitude,
            radius,
            area,
            zone,
            severity,
            group,
            skip,
            take,
            includeGeometry
        ) ?: getWeatherAlertLayerGetCall(
            latitude,
            longitude,
            radius,
            area,
            zone,
            severity,
            group,
            skip,
            take,
            includeGeometry
        )
    }

    private fun getWeatherAlertLayerBuildRequest(
        builder: HttpRequestBuilder,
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
        // The request asks for GeoJSON, matching the FeatureCollection result type.
        builder.header(HttpHeaders.Accept, "application/geo+json")
        builder.url("https://api.roadinfo.example/v3/WeatherAlerts/Layer")
        // Null arguments are left out of the query entirely, not sent as empty values.
        latitude?.let {
            builder.parameter("latitude", it)
        }
        longitude?.let {
            builder.parameter("longitude", it)
        }
        radius?.let {
            builder.parameter("radius", it)
        }
        // Each list entry becomes its own repeated query parameter, for example area=A&area=B. A
        // null or empty list adds nothing.
        area?.forEach {
            builder.parameter("area", it)
        }
        zone?.forEach {
            builder.parameter("zone", it)
        }
        severity?.forEach {
            builder.parameter("severity", it)
        }
        group?.forEach {
            builder.parameter("group", it)
        }
        skip?.let {
            builder.parameter("skip", it)
        }
        take?.let {
            builder.parameter("take", it)
        }
        includeGeometry?.let {
            builder.parameter("includeGeometry", it)
        }

    }
}
