/*
 * Turns a JSON string into a kotlinx Instant with Instant.parse. instantTypeAdapterGson registers
 * it; a string Instant.parse rejects throws during parsing.
 */
package edu.ua.caps.algoTraffic.network.algoservice

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

import kotlinx.datetime.Instant

class InstantDateDeserializer : JsonDeserializer<Instant> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): Instant? =
        json?.asString?.let { Instant.parse(it) }
}
