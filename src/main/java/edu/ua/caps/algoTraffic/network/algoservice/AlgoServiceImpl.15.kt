package edu.ua.caps.algoTraffic.network.algoservice

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import edu.ua.caps.algoTraffic.models.local.AlgoApiResponse
import edu.ua.caps.algoTraffic.models.video.ATVideoboard
import io.github.dellisd.spatialk.geojson.FeatureCollection
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.headers
import io.ktor.client.request.parameter
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod

// Video board and state facility requests. A HEAD request compares the server's
// checksum with the previous response's checksum to decide whether that response
// can be reused.
@Suppress("ReplaceGetOrSet")
class AlgoServiceImpl: AlgoService {

    private lateinit var client: HttpClient
    private lateinit var CHECKSUM_HEADER: String
    private lateinit var TOTAL_COUNT_HEADER: String

    private fun HttpRequestBuilder.buildRoutesVideoboardRequest(routeId: String, accessToken: String?){
        headers{
            append(HttpHeaders.Accept, "application/json")
            // The Authorization header is sent only when a token is given.
            if (accessToken != null) append(HttpHeaders.Authorization, "Bearer $accessToken")
        }
        url("https://api.algotraffic.com/v3/Routes/${routeId}/Videoboard")
    }

    private suspend fun headRoutesVideoboard(
        routeId: String,
        accessToken: String?,
        checksum: String
    ): Boolean {
        var checksumHeader: String? = null
        HttpRequestBuilder()
            .apply {
                this.buildRoutesVideoboardRequest(routeId, accessToken)
                // The HEAD request is built by the same builder as the GET, so both hit the same
                // URL with the same headers and their checksums are comparable.
                this.method = HttpMethod.Head
            }
            .let {
                HttpStatement(it, client)
            }.execute()
            .let {
                // Only the header read is guarded; a failure while executing the request still
                // propagates to the caller.
                try {checksumHeader = it.headers[CHECKSUM_HEADER]}
                catch (_: Exception) {}
            }
        // A missing or unreadable header never counts as a match, so it always leads to a fresh
        // GET.
        return checksumHeader != null && checksumHeader == checksum
    }

    private suspend fun getRoutesVideoboardCall(
        routeId: String,
        accessToken: String?
    ): AlgoApiResponse<ATVideoboard>{
        HttpRequestBuilder()
            .apply {
                this.buildRoutesVideoboardRequest(routeId, accessToken)
                this.method = HttpMethod.Get
            }
            .let { HttpStatement(it, client) }
            .execute()
            .let { statement ->
                val responseText: String = statement.call.body()
                // The anonymous TypeToken subclass keeps the generic type for Gson. Unparseable
                // JSON yields a null item, while checksum, count and status are still returned.
                val item = try{ Gson().fromJson<ATVideoboard?>(responseText, object: TypeToken<ATVideoboard?>(){}.type) } catch (e: Exception){ null }
                val checksum = statement.headers.get(CHECKSUM_HEADER)
                val totalCount = statement.headers.get(TOTAL_COUNT_HEADER)
                AlgoApiResponse(checksum, totalCount, statement.status, item)
            }.let {
                return it
            }
    }

    /**
     * The previous response is returned unchanged only when it carries a checksum and the HEAD
     * request reports the same one; every other case makes a full GET.
     */
    override suspend fun getStateFacilities(previousAlgoApiResponse: AlgoApiResponse<FeatureCollection>?, name: String?, city: String?, county: String?, place: String?, skip: Int?, take: Int?): AlgoApiResponse<FeatureCollection> {
        if (previousAlgoApiResponse == null){
            return getStateFacilitiesCall(name, city, county, place, skip, take)
        } else {
            val checksum = previousAlgoApiResponse.checksum
            if (checksum == null){
                return getStateFacilitiesCall(name, city, county, place, skip, take)
            } else {
                return if (headStateFacilities(name, city, county, place, skip, take, checksum)) previousAlgoApiResponse else getStateFacilitiesCall(name, city, county, place, skip, take)
            }
        }
    }

    /**
     * Null arguments are left out of the query string instead of being sent empty. A HEAD and a
     * GET built from the same arguments therefore target the same URL.
     */
    private fun HttpRequestBuilder.buildStateFacilitiesRequest(name: String?, city: String?, county: String?, place: String?, skip: Int?, take: Int?){
        header(HttpHeaders.Accept, "application/geo+json")
        url("https://api.algotraffic.com/v3/Facilities")
        if (name != null) parameter("name", name)
        if (city != null) parameter("city", city)
        if (county != null) parameter("county", county)
        if (place != null) parameter("place", place)
        if (skip != null) parameter("skip", skip)
        if (take != null) parameter("take", take)
    }

    private suspend fun headStateFacilities(name: String?, city: String?, county: String?, place: String?, skip: Int?, take: Int?, checksum: String): Boolean {
        var checksumHeader: String? = null
        HttpRequestBuilder()
            .apply {
                this.buildStateFacilitiesRequest(name, city, county, place, skip, take)
                this.method = HttpMethod.Head
            }
            .let {
                HttpStatement(it, client)
            }.execute()
            .let {
                try {checksumHeader = it.headers[CHECKSUM_HEADER]}
                catch (_: Exception) {}
            }
        return checksumHeader != null && checksumHeader == checksum
    }

    private suspend fun getStateFacilitiesCall(name: String?, city: String?, county: String?, place: String?, skip: Int?, take: Int?): AlgoApiResponse<FeatureCollection> {
        HttpRequestBuilder()
            .apply {
                this.buildStateFacilitiesRequest(name, city, county, place, skip, take)
                this.method = HttpMethod.Get
            }
            .let {
                HttpStatement(it, client)
            }.execute()
            .let { statement ->
                val responseText: String = statement.body()
                // As with the video board, a parse failure gives a null item rather than an
                // exception.
                val item = try{ FeatureCollection.fromJson(responseText) } catch (e: Exception){ null }
                val checksum = statement.headers[CHECKSUM_HEADER]
                val totalCount = statement.headers[TOTAL_COUNT_HEADER]
                return AlgoApiResponse(checksum, totalCount, statement.status, item)
            }
    }

}
