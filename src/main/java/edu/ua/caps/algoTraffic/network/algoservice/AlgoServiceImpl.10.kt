package edu.ua.caps.algoTraffic.network.algoservice

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import edu.ua.caps.algoTraffic.models.local.AlgoApiResponse
import edu.ua.caps.algoTraffic.models.location.ATGeocode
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

class AlgoServiceImpl(
    private val client: HttpClient,
    private val CHECKSUM_HEADER: String,
    private val TOTAL_COUNT_HEADER: String
) : AlgoService {

    private fun HttpRequestBuilder.locationsRequestBuilder(
        query: String,
        referenceLatitude: Double?,
        referenceLongitude: Double?
    ) {
        header(HttpHeaders.Accept, "application/json")
        url("https://api.roadinfo.example/v3/Locations")
        parameter("query", query)
        // Falls back to a fixed reference point when none is given
        if (referenceLatitude != null) {
            parameter("referenceLatitude", referenceLatitude)
        } else {
            parameter("referenceLatitude", 32.806671)
        }

        // Each coordinate falls back on its own, so a given latitude can be sent with the default
        // longitude.
        if (referenceLongitude != null) {
            parameter("referenceLongitude", referenceLongitude)
        } else {
            parameter("referenceLongitude", -86.791130)
        }
    }

    private suspend fun headLocations(
        query: String,
        referenceLatitude: Double?,
        referenceLongitude: Double?,
        checksum: String
    ): Boolean {
        // The HEAD request goes through the same builder as the GET, so the checksum compared is
        // for the same query and reference point.
        val response: HttpResponse = HttpStatement(
            HttpRequestBuilder().apply {
                locationsRequestBuilder(
                    query,
                    referenceLatitude,
                    referenceLongitude
                )
                method = HttpMethod.Head
            },
            client
        ).execute()
        // True only when the header equals the given checksum. A missing header reads as null,
        // which never equals the non-null checksum, so it counts as changed.
        return !(try {
            response.headers[CHECKSUM_HEADER]
        } catch (e: Exception) {
            null
        }
                != checksum)
    }

    private suspend fun fetchLocations(
        query: String,
        referenceLatitude: Double?,
        referenceLongitude: Double?
    ): AlgoApiResponse<List<ATGeocode>> {
        val response: HttpResponse = HttpStatement(
            HttpRequestBuilder().apply {
                locationsRequestBuilder(
                    query,
                    referenceLatitude,
                    referenceLongitude
                )
                method = HttpMethod.Get
            },
            client
        ).execute()
        val bodyString: String = response.body()
        // A body that fails to parse becomes null, while the checksum, total count and status are
        // still returned.
        val bodyObject: List<ATGeocode>? = try {
            // TypeToken keeps the List element type that erasure would drop, so Gson builds
            // ATGeocode items.
            val listType = object : TypeToken<List<ATGeocode>>() {}.type
            Gson().fromJson(bodyString, listType)
        } catch (e: Exception) {
            null
        }
        return AlgoApiResponse(
            checksum = response.headers[CHECKSUM_HEADER],
            totalCount = response.headers[TOTAL_COUNT_HEADER],
            httpResponse = response.status,
            body = bodyObject,
        )
    }

    // Reuses the previous response while the server's checksum still matches it
    override suspend fun getLocationsLayer(
        previousAlgoApiResponse: AlgoApiResponse<FeatureCollection>?,
        query: String,
        referenceLatitude: Double?,
        referenceLongitude: Double?
    ): AlgoApiResponse<FeatureCollection>? {
        if (previousAlgoApiResponse == null) return fetchLocationsLayer(
            query,
            referenceLatitude,
            referenceLongitude
        )
        // A previous response with no checksum is never reused and always leads to a fresh GET.
        // When the HEAD checksum matches, the previous response is returned as is, with no body
        // request.
        return previousAlgoApiResponse.checksum?.let { checksum ->
            if (headLocationsLayer(query, referenceLatitude, referenceLongitude, checksum))
                previousAlgoApiResponse
            else fetchLocationsLayer(query, referenceLatitude, referenceLongitude) ?: return@let null
        } ?: fetchLocationsLayer(query, referenceLatitude, referenceLongitude)
        ?: fetchLocationsLayer(query, referenceLatitude, referenceLongitude)
    }

    /**
     * This hits the same URL as the list request; the Accept type asks for GeoJSON, and missing
     * coordinates are left out instead of defaulted.
     */
    private fun HttpRequestBuilder.locationsLayerRequestBuilder(
        query: String,
        referenceLatitude: Double?,
        referenceLongitude: Double?
    ) {
        header(HttpHeaders.Accept, "application/geo+json")
        url("https://api.roadinfo.example/v3/Locations")
        parameter("query", query)
        if (referenceLatitude != null) {
            parameter("referenceLatitude", referenceLatitude)
        }

        if (referenceLongitude != null) {
            parameter("referenceLongitude", referenceLongitude)
        }
    }

    private suspend fun headLocationsLayer(
        query: String,
        referenceLatitude: Double?,
        referenceLongitude: Double?,
        checksum: String
    ): Boolean {
        // The HEAD request uses the layer builder so the checksum matches what fetchLocationsLayer
        // would return.
        val response: HttpResponse = HttpStatement(
            HttpRequestBuilder().apply {
                locationsLayerRequestBuilder(
                    query,
                    referenceLatitude,
                    referenceLongitude
                )
                method = HttpMethod.Head
            }, client
        ).execute()
        // A missing checksum header counts as a mismatch, as in headLocations.
        return !(try {
            response.headers[CHECKSUM_HEADER]
        } catch (e: Exception) {
            null
        }
                != checksum)
    }

    private suspend fun fetchLocationsLayer(
        query: String,
        referenceLatitude: Double?,
        referenceLongitude: Double?
    ): AlgoApiResponse<FeatureCollection>? {
        val response: HttpResponse = HttpStatement(
            HttpRequestBuilder().apply {
                locationsLayerRequestBuilder(
                    query,
                    referenceLatitude,
                    referenceLongitude
                )
                method = HttpMethod.Get
            }, client
        ).execute()
        val bodyString: String = response.body()
        // A parse failure gives a null body, but a response object with headers and status is
        // still returned.
        val bodyObject: FeatureCollection? = try {
            FeatureCollection.fromJson(bodyString)
        } catch (e: Exception) {
            null
        }
        return AlgoApiResponse(
            checksum = response.headers[CHECKSUM_HEADER],
            totalCount = response.headers[TOTAL_COUNT_HEADER],
            httpResponse = response.status,
            body = bodyObject,
        )
    }

}
