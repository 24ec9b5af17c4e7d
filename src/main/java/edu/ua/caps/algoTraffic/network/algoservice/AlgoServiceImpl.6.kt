package edu.ua.caps.algoTraffic.network.algoservice

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import edu.ua.caps.algoTraffic.models.local.AlgoApiResponse
import edu.ua.caps.algoTraffic.models.traffic.ATTrafficEvent
import edu.ua.caps.algoTraffic.models.traffic.enums.ATEventType
import edu.ua.caps.algoTraffic.models.traffic.enums.ATRegion
import edu.ua.caps.algoTraffic.models.traffic.enums.ATSeverity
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
 * Each response shape has a request builder shared by a HEAD call and a GET call. The HEAD
 * therefore carries the same URL and query as the GET, so its checksum header is comparable with
 * the one stored from the GET.
 */
class AlgoServiceImpl : AlgoService {
    private lateinit var client: HttpClient
    /**
     * The same header name is read by the HEAD and GET calls, so a stored checksum is always
     * compared against the header it came from. Reading a lateinit property before it is assigned
     * throws.
     */
    private lateinit var CHECKSUM_HEADER: String
    private lateinit var TOTAL_COUNT_HEADER: String

    // Build request
    private fun getTrafficEventsBuildRequest(
        builder: HttpRequestBuilder,
        latitude: Double? = null,
        longitude: Double? = null,
        radius: Double? = null,
        city: String? = null,
        county: String? = null,
        place: String? = null,
        region: List<ATRegion>? = null,
        severity: List<ATSeverity>? = null,
        type: List<ATEventType>? = null,
        skip: Int? = null,
        take: Int? = null,
    ) {
        builder.header(HttpHeaders.Accept, "application/json")
        builder.url("https://api.traffic.example/v3/TrafficEvents")
        // A null filter is left out of the query entirely rather than sent as an empty value.
        if (latitude != null) builder.parameter("latitude", latitude)
        if (longitude != null) builder.parameter("longitude", longitude)
        if (radius != null) builder.parameter("radius", radius)
        if (city != null) builder.parameter("city", city)
        if (county != null) builder.parameter("county", county)
        if (place != null) builder.parameter("place", place)
        if (region != null) {
            // Each element becomes its own repeated parameter, e.g. [A, B] gives
            // region=A&region=B. An empty list adds nothing, just like null.
            for (i in region) {
                builder.parameter("region", i)
            }
        }
        if (severity != null) {
            for (i in severity) {
                builder.parameter("severity", i)
            }
        }
        if (type != null) {
            for (i in type) {
                builder.parameter("type", i)
            }
        }
        if (skip != null) builder.parameter("skip", skip)
        if (take != null) builder.parameter("take", take)
    }

    // HEAD traffic events
    private suspend fun getTrafficEventsHeadCall(
        latitude: Double? = null,
        longitude: Double? = null,
        radius: Double? = null,
        city: String? = null,
        county: String? = null,
        place: String? = null,
        region: List<ATRegion>? = null,
        severity: List<ATSeverity>? = null,
        type: List<ATEventType>? = null,
        skip: Int? = null,
        take: Int? = null,
        checksum: String
    ): Boolean {
        val statement = HttpStatement(HttpRequestBuilder().apply {
            getTrafficEventsBuildRequest(this,
                latitude = latitude,
                longitude = longitude,
                radius = radius,
                city = city,
                county = county,
                place = place,
                region = region,
                severity = severity,
                type = type,
                skip = skip,
                take = take
            )
            // The method is set after the shared builder runs. A HEAD returns headers only, so no
            // body is read below.
            method = HttpMethod.Head
        }, client)

        val response: HttpResponse = statement.execute()

        // Only the header read is guarded. An exception from execute() above still propagates to
        // the caller rather than becoming false.
        return try {
            val checksumFromNewData = response.headers[CHECKSUM_HEADER]
            // True only for an exact, case-sensitive string match. A missing header gives null and
            // counts as changed.
            checksumFromNewData != null && checksumFromNewData == checksum
        } catch (e: Exception) {
            false
        }
    }

    // GET traffic events
    private suspend fun getTrafficEventsGetCall(
        latitude: Double? = null,
        longitude: Double? = null,
        radius: Double? = null,
        city: String? = null,
        county: String? = null,
        place: String? = null,
        region: List<ATRegion>? = null,
        severity: List<ATSeverity>? = null,
        type: List<ATEventType>? = null,
        skip: Int? = null,
        take: Int? = null,
    ): AlgoApiResponse<List<ATTrafficEvent>> {
        val statement = HttpStatement(HttpRequestBuilder().apply {
            getTrafficEventsBuildRequest(this,
                latitude = latitude,
                longitude = longitude,
                radius = radius,
                city = city,
                county = county,
                place = place,
                region = region,
                severity = severity,
                type = type,
                skip = skip,
                take = take
            )
            method = HttpMethod.Get
        }, client)

        val response: HttpResponse = statement.execute()
        // The body is read in full as text, whatever the status code, before any parsing.
        val responseBodyString: String = response.body()

        // Checksum and total count stay as raw header strings and are null when the header is
        // absent. A null checksum forces a full GET on the next layer request.
        return AlgoApiResponse(
            checksum = response.headers[CHECKSUM_HEADER],
            totalCount = response.headers[TOTAL_COUNT_HEADER],
            statusCode = response.status,
            content = try {
                // A body that does not parse, such as an error payload, gives null content. The
                // checksum, total count and status are still returned. An empty body also gives
                // null from Gson.
                Gson().fromJson(
                    responseBodyString,
                    object : TypeToken<List<ATTrafficEvent>>() {}.type
                )
            } catch (e: Exception) {
                null
            }
        )
    }

    // GET traffic events Layer
    // When the server checksum still matches the previous response, that response is reused.
    override suspend fun getTrafficEventsLayer(
        previousAlgoApiResponse: AlgoApiResponse<FeatureCollection>?,
        latitude: Double?,
        longitude: Double?,
        radius: Double?,
        city: String?,
        county: String?,
        place: String?,
        region: List<ATRegion>?,
        severity: List<ATSeverity>?,
        type: List<ATEventType>?,
        skip: Int?,
        take: Int?
    ): AlgoApiResponse<FeatureCollection>? {
        // With no previous response there is nothing to validate, so a GET is always made.
        return if (previousAlgoApiResponse == null) {
            getTrafficEventsLayerGetCall(
                latitude = latitude,
                longitude = longitude,
                radius = radius,
                city = city,
                county = county,
                place = place,
                region = region,
                severity = severity,
                type = type,
                skip = skip,
                take = take
            )
        } else {
            // Without a stored checksum there is nothing to compare, so a full GET is made without
            // a HEAD first.
            val getResponse = if (previousAlgoApiResponse.checksum != null) {
                // The HEAD returns false when the header is absent, differs, or cannot be read.
                // Any of these means the data may have changed and must be fetched again.
                if (!getTrafficEventsLayerHeadCall(
                        latitude = latitude,
                        longitude = longitude,
                        radius = radius,
                        city = city,
                        county = county,
                        place = place,
                        region = region,
                        severity = severity,
                        type = type,
                        skip = skip,
                        take = take,
                        checksum = previousAlgoApiResponse.checksum!!
                    )) {
                    // Reached only when the HEAD reports a different or missing checksum. The
                    // fresh response replaces the previous one, including its new checksum.
                    getTrafficEventsLayerGetCall(
                        latitude = latitude,
                        longitude = longitude,
                        radius = radius,
                        city = city,
                        county = county,
                        place = place,
                        region = region,
                        severity = severity,
                        type = type,
                        skip = skip,
                        take = take
                    )
                } else previousAlgoApiResponse
            } else {
                getTrafficEventsLayerGetCall(
                    latitude = latitude,
                    longitude = longitude,
                    radius = radius,
                    city = city,
                    county = county,
                    place = place,
                    region = region,
                    severity = severity,
                    type = type,
                    skip = skip,
                    take = take
                )
            }

            return getResponse ?: getTrafficEventsLayerGetCall(
                latitude = latitude,
                longitude = longitude,
                radius = radius,
                city = city,
                county = county,
                place = place,
                region = region,
                severity = severity,
                type = type,
                skip = skip,
                take = take
            )       }
    }

    /**
     * This function is used by both the HEAD and the GET, so any new parameter added here reaches
     * both and keeps their checksums comparable.
     */
    private fun getTrafficEventsLayerBuildRequest(
        builder: HttpRequestBuilder,
        latitude: Double? = null,
        longitude: Double? = null,
        radius: Double? = null,
        city: String? = null,
        county: String? = null,
        place: String? = null,
        region: List<ATRegion>? = null,
        severity: List<ATSeverity>? = null,
        type: List<ATEventType>? = null,
        skip: Int? = null,
        take: Int? = null, )
    {
        // The URL matches the plain list request. Only the Accept header selects GeoJSON here, and
        // it must stay as is for FeatureCollection parsing to work.
        builder.header(HttpHeaders.Accept, "application/geo+json")
        builder.url("https://api.traffic.example/v3/TrafficEvents")
        if (latitude != null) builder.parameter("latitude", latitude)
        if (longitude != null) builder.parameter("longitude", longitude)
        if (radius != null) builder.parameter("radius", radius)
        if (city != null) builder.parameter("city", city)
        if (county != null) builder.parameter("county", county)
        if (place != null) builder.parameter("place", place)
        if (region != null) {
            for (i in region) {
                builder.parameter("region", i)
            }
        }
        if (severity != null) {
            for (i in severity) {
                builder.parameter("severity", i)
            }
        }
        if (type != null) {
            for (i in type) {
                builder.parameter("type", i)
            }
        }
        if (skip != null) builder.parameter("skip", skip)
        if (take != null) builder.parameter("take", take)
    }

    // HEAD traffic events Layer
    private suspend fun getTrafficEventsLayerHeadCall(
        latitude: Double? = null,
        longitude: Double? = null,
        radius: Double? = null,
        city: String? = null,
        county: String? = null,
        place: String? = null,
        region: List<ATRegion>? = null,
        severity: List<ATSeverity>? = null,
        type: List<ATEventType>? = null,
        skip: Int? = null,
        take: Int? = null,
        checksum: String
    ): Boolean {
        val statement = HttpStatement(HttpRequestBuilder().apply {
            getTrafficEventsLayerBuildRequest(this,
                latitude = latitude,
                longitude = longitude,
                radius = radius,
                city = city,
                county = county,
                place = place,
                region = region,
                severity = severity,
                type = type,
                skip = skip,
                take = take
            )
            method = HttpMethod.Head
        }, client)

        val response: HttpResponse = statement.execute()

        return try {
            val checksumFromNewData = response.headers[CHECKSUM_HEADER]
            checksumFromNewData != null && checksumFromNewData == checksum
        } catch (e: Exception) {
            false
        }
    }

    // GET traffic events Layer
    private suspend fun getTrafficEventsLayerGetCall(
        latitude: Double? = null,
        longitude: Double? = null,
        radius: Double? = null,
        city: String? = null,
        county: String? = null,
        place: String? = null,
        region: List<ATRegion>? = null,
        severity: List<ATSeverity>? = null,
        type: List<ATEventType>? = null,
        skip: Int? = null,
        take: Int? = null,
    ): AlgoApiResponse<FeatureCollection> {
        val statement = HttpStatement(HttpRequestBuilder().apply {
            getTrafficEventsLayerBuildRequest(this,
                latitude = latitude,
                longitude = longitude,
                radius = radius,
                city = city,
                county = county,
                place = place,
                region = region,
                severity = severity,
                type = type,
                skip = skip,
                take = take
            )
            method = HttpMethod.Get
        }, client)

        val response: HttpResponse = statement.execute()
        val responseBodyString: String = response.body()

        return AlgoApiResponse(
            checksum = response.headers[CHECKSUM_HEADER],
            totalCount = response.headers[TOTAL_COUNT_HEADER],
            statusCode = response.status,
            content = try {
                Gson().fromJson(
                    responseBodyString,
                    object : TypeToken<FeatureCollection>() {}.type
                )
            } catch (e: Exception) {
                null
            }
        )
    }
}
