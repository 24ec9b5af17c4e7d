/*
 * Adapts SavedLocations for DataStore as UTF-8 JSON: writeTo encodes the whole object, readFrom
 * decodes the whole stream, and malformed JSON yields an empty SavedLocations.
 */
package edu.ua.caps.algoTraffic.datastoremodels

import androidx.datastore.core.Serializer
import java.io.InputStream
import java.io.OutputStream
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

object SavedLocationsSerializer: Serializer<SavedLocations> {
    override val defaultValue: SavedLocations
        get() = SavedLocations()

    override suspend fun readFrom(input: InputStream): SavedLocations {
        // Only SerializationException is caught, so I/O failures while reading still propagate to
        // the caller.
        return try {
            // The whole stream is buffered in memory before parsing.
            val string = input.readBytes().decodeToString()
            Json.decodeFromString(SavedLocations.serializer(), string)
        } catch (e: SerializationException) {
            // Malformed data falls back to the default value
            defaultValue
        }
    }

    override suspend fun writeTo(t: SavedLocations, output: OutputStream) {
        Json.encodeToString(SavedLocations.serializer(), t).encodeToByteArray()
            .let { output.write(it) }
    }
}
