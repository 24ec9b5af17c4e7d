package edu.ua.caps.algoTraffic.network.algoservice

import edu.ua.caps.algoTraffic.models.local.AlgoApiResponse
import edu.ua.caps.algoTraffic.models.route.ATRouteRequest
import edu.ua.caps.algoTraffic.models.traffic.enums.ATRegion
import edu.ua.caps.algoTraffic.utilities.toJson
import io.github.dellisd.spatialk.geojson.FeatureCollection
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.prepareRequest
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.contentType

class AlgoServiceImpl: AlgoService{
    private val client: HttpClient

    private val CHECKSUM_HEADER: String

    private val TOTAL_COUNT_HEADER: String

    /**
     * postRoutes makes a post request to the Routes endpoint to get a list of features representing a route request
     * @param routeRequest required, the object that will turn into JSON for a body in the post request
     * @return the Algo API's response to the route request
     */
    override suspend fun postRoutes(routeRequest: ATRouteRequest): AlgoApiResponse<FeatureCollection> {
        val response = client.post {
            // The request body is sent as JSON, while the response is asked for as GeoJSON.
            header(HttpHeaders.Accept, "application/geo+json")
            url("https://api.algotraffic.com/v3/Routes")
            setBody(routeRequest.toJson())
            contentType(ContentType.Application.Json)
        }
        // The body is read as text before parsing so that a body that isn't GeoJSON still leaves
        // the status and headers usable.
        val responseString = response.body<String>()
        // A parse failure yields a null collection instead of throwing. The caller gets the status
        // and headers with no features.
        val featureCollection = try {
            FeatureCollection.fromJson(responseString)
        } catch (e: Exception) {
            null
        }
        val checksum = response.headers[CHECKSUM_HEADER]
        val totalCount = response.headers[TOTAL_COUNT_HEADER]
        return AlgoApiResponse(checksum, totalCount, response.status, featureCollection)
    }

    /**
     * getMessageSignsLayer makes a get request to the MessageSigns endpoint and reads the response
     * as geojson text
     * @param previousAlgoApiResponse pass in your previous algo api response if you already have one so that you can
     * use this method to save as much bandwidth as possible. Make this as null if this is your first time pulling the
     * message signs layer from the API. null is allowed.
     * @param latitude latitude sent with the request. null is allowed.
     * @param longitude longitude sent with the request. null is allowed.
     * @param radius radius sent with the request. null is allowed.
     * @param city only input if you are performing a city lookup. null is allowed.
     * @param county only input if you are performing a county lookup. null is allowed.
     * @param place only input if you are performing a place lookup. null is allowed.
     * @param region input a list of regions you want the data to come from. null is allowed.
     * @param skip only input if you want to skip the first n elements of the complete list
     * of message sign features. null is allowed.
     * @param take only input if you want to only include the first n elements of the complete list of
     * message sign features (accounting for skip if you input skip). null is allowed.
     */
    override suspend fun getMessageSignsLayer(
        previousAlgoApiResponse: AlgoApiResponse<FeatureCollection>?,
        latitude: Double?,
        longitude: Double?,
        radius: Double?,
        city: String?,
        county: String?,
        place: String?,
        region: List<ATRegion>?,
        skip: Int?,
        take: Int?,
    ): AlgoApiResponse<FeatureCollection>? {
        // With no earlier response there is nothing to compare against, so the full layer is
        // always fetched.
        if (previousAlgoApiResponse === null){
            //if the previous api response hasnt been acquired, just get it
            return fetchSignsLayer(latitude, longitude, radius, city,
                county, place, region, skip, take)
        } else {
            //if the previous api response has been acquired, check if the checksum changed, just to be certain
            //and if it hasnt then return the old response without doing anything else to save bandwidth.
            val checksum = previousAlgoApiResponse.checksum ?: return fetchSignsLayer(latitude, longitude, radius,
                city, county, place, region, skip, take)
            // The HEAD request reuses the same query as the GET, so its checksum describes the
            // same result set. If the earlier response carried no checksum, the code above skips
            // this check and fetches again.
            val matches = headChecksumMatches(latitude, longitude, radius, city, county, place,
                region, skip, take, checksum)
            if (matches) {
                // The earlier object comes back unchanged, so its status, total count and features
                // all come from the fetch that produced it.
                return previousAlgoApiResponse
            }
            return fetchSignsLayer(latitude, longitude, radius, city,
                county, place, region, skip, take)
        }
    }

    /**
     * Builds the common request parameters for message signs GET/HEAD requests
     */
    private fun HttpRequestBuilder.buildSignsRequest(
        latitude: Double?,
        longitude: Double?,
        radius: Double?,
        city: String?,
        county: String?,
        place: String?,
        region: List<ATRegion>?,
        skip: Int?,
        take: Int?,
    ) {
        // Shared by the HEAD and GET paths so both send an identical URL and query; only the
        // method differs.
        header(HttpHeaders.Accept, "application/geo+json")
        url("https://api.algotraffic.com/v3/MessageSigns")
        // Null arguments are left out of the query entirely rather than sent as empty values.
        latitude?.let { parameter("latitude", it) }
        longitude?.let { parameter("longitude", it) }
        radius?.let { parameter("radius", it) }
        city?.let { parameter("city", it) }
        county?.let { parameter("county", it) }
        place?.let { parameter("place", it) }
        // Each region is sent as its own repeated "region" parameter, so two regions give two
        // entries. An empty list adds none.
        region?.forEach { parameter("region", it) }
        skip?.let { parameter("skip", it) }
        take?.let { parameter("take", it) }
    }

    /**
     * Issues a HEAD request and checks if the checksum header matches the given checksum
     * @return true if the checksums match (no need to fetch full data), false otherwise
     */
    private suspend fun headChecksumMatches(
        latitude: Double?,
        longitude: Double?,
        radius: Double?,
        city: String?,
        county: String?,
        place: String?,
        region: List<ATRegion>?,
        skip: Int?,
        take: Int?,
        checksum: String
    ): Boolean {
        val httpStatement = client.prepareRequest {
            buildSignsRequest(latitude, longitude, radius, city, county, place, region, skip, take)
            // HEAD returns headers only, so the checksum check transfers no feature body.
            method = HttpMethod.Head
        }
        val response = httpStatement.execute()
        val responseChecksum: String? = try {
            response.headers[CHECKSUM_HEADER]
        } catch (e: Exception) {
            null
        }
        // A HEAD response without the checksum header never counts as a match, which forces a full
        // GET.
        return responseChecksum != null && responseChecksum == checksum
    }

    /**
     * Issues a GET request and returns the full response as an AlgoApiResponse
     */
    private suspend fun fetchSignsLayer(
        latitude: Double?,
        longitude: Double?,
        radius: Double?,
        city: String?,
        county: String?,
        place: String?,
        region: List<ATRegion>?,
        skip: Int?,
        take: Int?,
    ): AlgoApiResponse<FeatureCollection> {
        val httpStatement = client.prepareRequest {
            buildSignsRequest(latitude, longitude, radius, city, county, place, region, skip, take)
            method = HttpMethod.Get
        }
        val response = httpStatement.execute()
        val responseString = response.body<String>()
        val featureCollection = try {
            FeatureCollection.fromJson(responseString)
        } catch (e: Exception) {
            null
        }
        val checksum = response.headers[CHECKSUM_HEADER]
        // The total count is kept as the raw header string, or null when the header is absent.
        val totalCount = response.headers[TOTAL_COUNT_HEADER]
        return AlgoApiResponse(checksum, totalCount, response.status, featureCollection)
    }
}
