/*
 * Holds one travel-time record, with its origin and destination points, timing, speed and
 * distance, as an immutable data class. It can be mapped to and from JSON by Gson or by
 * kotlinx.serialization. Origin, destination, lastUpdated and name may be null, while expiresAt
 * must always be present.
 */
package edu.ua.caps.algoTraffic.models.traveltime

import com.google.gson.annotations.SerializedName
import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.Serializable

/**
 * Under kotlinx.serialization, both Instant fields are read and written as ISO-8601 text. Gson
 * uses the SerializedName keys instead, which here equal the property names.
 */
@Serializable
data class ATTravelTime(
    @SerializedName("id")
    val id: Long,

    @SerializedName("origin")
    val origin: ATTravelTimePoint?,

    @SerializedName("destination")
    val destination: ATTravelTimePoint?,

    @SerializedName("lastUpdated")
    @Serializable(with = InstantIso8601Serializer::class)
    val lastUpdated: Instant?,

    @SerializedName("expiresAt")
    @Serializable(with = InstantIso8601Serializer::class)
    val expiresAt: Instant,

    @SerializedName("estimatedTimeMinutes")
    val estimatedTimeMinutes: Int,

    @SerializedName("averageSpeedMph")
    val averageSpeedMph: Int,

    @SerializedName("totalDistanceMiles")
    val totalDistanceMiles: Double,

    @SerializedName("name")
    val name: String?
)
