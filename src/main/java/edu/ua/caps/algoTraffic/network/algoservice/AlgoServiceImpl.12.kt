package edu.ua.caps.algoTraffic.network.algoservice

import edu.ua.caps.algoTraffic.models.local.AlgoApiResponse
import io.github.dellisd.spatialk.geojson.Feature
import io.github.dellisd.spatialk.geojson.FeatureCollection
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.head
import io.ktor.client.request.headers
import io.ktor.http.HttpHeaders

/**
 * Fetches with checksums. When a previous response has a checksum, a HEAD request compares it with
 * the server's current checksum, and the body is only downloaded again when they differ. Header
 * names come from the constructor.
 */
data class AlgoServiceImpl(
    private val client: HttpClient,
    private val APIKey: String,
    private val REDIS_SERVICE_API_KEY: String,
//basically headers
    private val TOTAL_COUNT_HEADER: String,
    private val CHECKSUM_HEADER: String,

    ): AlgoService {


    //Routes/id
    override suspend fun getRoutesById(
        previousAlgoApiResponse: AlgoApiResponse<FeatureCollection>?,
        id: String,
    ): AlgoApiResponse<FeatureCollection> {
        when (previousAlgoApiResponse) {
            null -> {
                //call regular get and return with checksum
                return getRoutesByIdGetCall(id)
            }
            else -> {
                val previousChecksum = previousAlgoApiResponse.checksum

                // Without a stored checksum there is nothing for a HEAD to compare, so the request
                // goes straight to a GET.
                if (previousChecksum == null) {
                    //no previous checksum to compare against
                    //call regular get and return with checksum
                    return getRoutesByIdGetCall(id)

                } else {
                    //Head call checksum vs fresh checksum
                    val calledHead = getRoutesByIdHeadCall(id, previousChecksum)

                    // Only an exact header match counts as unchanged. A missing header, a
                    // different value or any other outcome falls through to a full GET.
                    return if (calledHead != true) {
                        //head checksum differed or missing - make regular get with fresh checksum and total count
                        getRoutesByIdGetCall(id)
                    } else {//checksums matched, return previous object
                        // This returns the earlier object as is, so its status code, total count
                        // and parsed data are reused, not refreshed.
                        previousAlgoApiResponse
                    }
                }
            }

        }
    }

    private suspend fun getRoutesByIdGetCall(id: String): AlgoApiResponse<FeatureCollection> {
        val response = client.get( //use ktor
            urlString ="https://api.algotraffic.com/v3/Routes/$id",
        ) {
            headers {
                append(HttpHeaders.Accept, "application/geo+json")
            }

        }
        // A body that fails to parse still keeps its checksum. A later matching HEAD then hands
        // back that same null data.
        val rawBody: String = response.call.body()
        val data = try {
            FeatureCollection.fromJson(rawBody)
        } catch (e: Exception) {
            // An unparsable body, such as an error page, gives null data while the status code is
            // still returned.
            null
        }
        // If the header is absent, the checksum is null, and the next call skips the HEAD.
        val xChecksumHeader = response.headers[CHECKSUM_HEADER]
        val xTotalCountHeaderValue = response.headers[TOTAL_COUNT_HEADER]
        val statusCode = response.status
        return AlgoApiResponse(
            checksum = xChecksumHeader, //may be null
            totalCount = xTotalCountHeaderValue,
            statusCode = statusCode,
            data = data,
        )
    }

    private suspend fun getRoutesByIdHeadCall(id: String, checksum: String): Boolean {
        //Head call checksum vs fresh checksum
        val response = client.head( //use ktor
            urlString ="https://api.algotraffic.com/v3/Routes/$id"
        ) {
            headers {
                // This uses the same Accept value as the GET, so the HEAD describes the same
                // representation whose checksum was stored.
                append(HttpHeaders.Accept, "application/geo+json")
            }
        }

        //try to get checksum header
        val responseChecksum = try {
            response.headers[CHECKSUM_HEADER]
        } catch (e: Exception) {
            null
        }

        // The comparison is a plain case-sensitive string equality on the header value.
        return when {
            responseChecksum == null -> {//no checksum header
                false
            }
            responseChecksum == checksum -> {//match
                true
            } else -> {//head checksum differed from previous object return false
            false
            }
        }
    }
        //Routes/id/TrafficEvents
        override suspend fun getRoutesTrafficEvents(
            previousAlgoApiResponse: AlgoApiResponse<Feature?>?,
            id: String,
        ): AlgoApiResponse<Feature?> {

                when (previousAlgoApiResponse) {
                    null -> {
                        //call regular get and return with checksum
                        return getRoutesTrafficEventsGetCall(id)
                    }

                    else -> {
                        val previousChecksum = previousAlgoApiResponse.checksum

                        if (previousChecksum == null) {
                            //no previous checksum to compare against
                            //call regular get and return with checksum
                            return getRoutesTrafficEventsGetCall(id)

                        } else {
                            //Head call checksum vs fresh checksum
                            val calledHead = getRoutesTrafficEventsHeadCall(id, previousChecksum)

                            return if (calledHead != true) {
                                //head checksum differed or missing - make regular get with fresh checksum and total count
                                getRoutesTrafficEventsGetCall(id)
                            } else {//checksums matched, return previous object
                                previousAlgoApiResponse
                            }
                        }
                    }
                }

        }

        private suspend fun getRoutesTrafficEventsGetCall(id: String): AlgoApiResponse<Feature?> {
            val response = client.get( //use ktor
                urlString ="https://api.algotraffic.com/v3/Routes/$id/TrafficEvents"
            ) {
                headers {
                    append(HttpHeaders.Accept, "application/json")
                }

            }
            val rawBody: String = response.call.body()
            val data = try {
                // The body is read as a single Feature. Anything else yields null data.
                Feature.fromJson(rawBody)
            } catch (e: Exception) {
                e.message
                null
            }
            val xChecksumHeader = response.headers[CHECKSUM_HEADER]
            val xTotalCountHeaderValue = response.headers[TOTAL_COUNT_HEADER]
            val statusCode = response.status
            return AlgoApiResponse(
                checksum = xChecksumHeader, //may be null
                totalCount = xTotalCountHeaderValue,
                statusCode = statusCode,
                data = data,
            )
        }

        private suspend fun getRoutesTrafficEventsHeadCall(id: String,checksum: String): Boolean {
            //Head call checksum vs fresh checksum
            val response = client.head( //use ktor
                urlString ="https://api.algotraffic.com/v3/Routes/$id/TrafficEvents"
            ) {

                headers {
                    // This has to stay the same as the GET's Accept header for the checksums to be
                    // comparable.
                    append(HttpHeaders.Accept, "application/json")
                }
            }

            //try to get checksum header
            val responseChecksum = try {
                response.headers[CHECKSUM_HEADER]
            } catch (e: Exception) {
                null
            }

            return when {
                responseChecksum == null -> {//no checksum header
                    false
                }
                responseChecksum == checksum -> {//match
                    true
                } else -> {//head checksum differed from previous object return false
                false
                }
            }
        }




}
