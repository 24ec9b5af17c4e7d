package edu.ua.caps.algoTraffic.network.algoservice

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import edu.ua.caps.algoTraffic.models.legacy.ATLegacyDatasource
import edu.ua.caps.algoTraffic.models.local.AlgoApiResponse
import edu.ua.caps.algoTraffic.models.traffic.ATTrafficEvent
import edu.ua.caps.algoTraffic.models.traffic.enums.ATEventType
import edu.ua.caps.algoTraffic.models.traffic.enums.ATRegion
import edu.ua.caps.algoTraffic.models.traffic.enums.ATSeverity
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.prepareRequest
import io.ktor.client.request.url
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod

// Datasources and traffic-event lookups: a HEAD request compares the stored checksum,
// and a GET fetches the full response when there is no checksum or it no longer matches.
class AlgoServiceImpl(
    private val client: HttpClient,
    private val CHECKSUM_HEADER: String,
    private val TOTAL_COUNT_HEADER: String
) : AlgoService {

    // Datasources

    override suspend fun getDatasources(
        previousAlgoApiResponse: AlgoApiResponse<List<ATLegacyDatasource>>?,
        region: ATRegion?,
        skip: Int?,
        take: Int?
    ): AlgoApiResponse<List<ATLegacyDatasource>>? {

        var result: AlgoApiResponse<List<ATLegacyDatasource>>? = previousAlgoApiResponse

        if (previousAlgoApiResponse != null) {

            previousAlgoApiResponse.checksum?.let { checksum ->

                val checksumMatches = getDatasourcesHeadCall(
                    region,
                    skip,
                    take,
                    checksum
                )

                // On a match the previous response is returned as is and the body is not
                // downloaded again.
                if (!checksumMatches) {
                    result = getDatasourcesGetCall(region, skip, take)
                }

                // The lambda yields the previous or freshly fetched response, both non-null, so
                // the run branch below only runs when the stored checksum is null.
                result
            } ?: run {
                result = getDatasourcesGetCall(region, skip, take)
            }
        } else {
            // With no previous response there is nothing to compare, so this goes straight to a
            // GET.
            return getDatasourcesGetCall(region, skip, take)
        }

        return result?.let { it } ?: run { getDatasourcesGetCall(region, skip, take) }
    }

    private fun HttpRequestBuilder.getDatasourcesBuildRequest(
        region: ATRegion?,
        skip: Int?,
        take: Int?
    ) {

        header(HttpHeaders.Accept, "application/json")
        url("https://api.algotraffic.com/v3/Datasources")

        // Null filters are left out of the query entirely instead of being sent empty.
        region?.let { parameter("region", it) }
        skip?.let { parameter("skip", it) }
        take?.let { parameter("take", it) }
    }

    private suspend fun getDatasourcesHeadCall(region: ATRegion?, skip: Int?, take: Int?, checksum: String): Boolean {

        val response = client.prepareRequest(
            HttpRequestBuilder().apply {
                getDatasourcesBuildRequest(region, skip, take)
                // The method is set after the shared builder so the HEAD and GET requests carry
                // the same URL and query, and the checksum is compared for the same query.
                method = HttpMethod.Head
            }
        ).execute()

        // Any failure reading the header is treated like an absent header.
        val resultChecksum: String? = try {
            response.headers[CHECKSUM_HEADER]
        } catch (e: Exception) {
            null
        }

        // A missing checksum header counts as a mismatch, so the caller refetches rather than
        // keeping data it cannot verify.
        return resultChecksum != null && resultChecksum == checksum
    }

    private suspend fun getDatasourcesGetCall(region: ATRegion?, skip: Int?, take: Int?): AlgoApiResponse<List<ATLegacyDatasource>> {

        val response = client.prepareRequest(
            HttpRequestBuilder().apply {
                getDatasourcesBuildRequest(region, skip, take)
                method = HttpMethod.Get
            }
        ).execute()

        var type: List<ATLegacyDatasource>? = null

        val responseString: String = response.call.body()

        try {

            // If parsing fails, sources stays null but the response is still returned with its
            // status and headers, so callers must check sources for null.
            type = Gson().fromJson(
                responseString,
                object : TypeToken<List<ATLegacyDatasource?>?>() {}.type
            )
        } catch (e: Exception) {
        }

        // Checksum and total count come from this response's headers and are stored so the next
        // call can compare them with a HEAD request.
        return AlgoApiResponse(
            checksum = response.headers[CHECKSUM_HEADER],
            totalCount = response.headers[TOTAL_COUNT_HEADER],
            status = response.status,
            sources = type
        )
    }

    // TrafficEvents

    override suspend fun getTrafficEvents(
        previousAlgoApiResponse: AlgoApiResponse<List<ATTrafficEvent>>?,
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
    ): AlgoApiResponse<List<ATTrafficEvent>>? {

        var result: AlgoApiResponse<List<ATTrafficEvent>>? = previousAlgoApiResponse

        if (previousAlgoApiResponse != null) {

            previousAlgoApiResponse.checksum?.let { checksum ->

                val checksumMatches = getTrafficEventsHeadCall(
                    latitude,
                    longitude,
                    radius,
                    city,
                    county,
                    place,
                    region,
                    severity,
                    type,
                    skip,
                    take,
                    checksum
                )

                if (!checksumMatches) {
                    result = getTrafficEventsGetCall(
                        latitude,
                        longitude,
                        radius,
                        city,
                        county,
                        place,
                        region,
                        severity,
                        type,
                        skip,
                        take
                    )
                }

                // Same rule as for datasources: only a non-null checksum triggers the HEAD
                // comparison.
                result
            } ?: run {
                result = getTrafficEventsGetCall(
                    latitude,
                    longitude,
                    radius,
                    city,
                    county,
                    place,
                    region,
                    severity,
                    type,
                    skip,
                    take
                )
            }
        } else {
            // With no previous response this goes straight to a GET.
            return getTrafficEventsGetCall(
                latitude,
                longitude,
                radius,
                city,
                county,
                place,
                region,
                severity,
                type,
                skip,
                take
            )
        }

        return result?.let { it } ?: run {
            getTrafficEventsGetCall(
                latitude,
                longitude,
                radius,
                city,
                county,
                place,
                region,
                severity,
                type,
                skip,
                take
            )
        }
    }

}
