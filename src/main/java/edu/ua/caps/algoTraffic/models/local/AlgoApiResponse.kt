/*
 * Holds a decoded API body with checksum, count and HTTP status.
 */
package edu.ua.caps.algoTraffic.models.local

import io.ktor.http.HttpStatusCode

data class AlgoApiResponse<T>(
    var checksum: String?,
    var totalCount: String?,
    var responseStatusCode: HttpStatusCode,
    var body: T
)
