package edu.ua.caps.algoTraffic.network.serviceheaders

/**
 * Header Values for HTTP Requests
 */
object ServiceHeaders {
    /**
     * Accept header values; GEOJSON requests GeoJSON instead of plain JSON.
     */
    object Accept {
        const val GEOJSON = "application/geo+json"
        const val JSON = "application/json"
    }
}
