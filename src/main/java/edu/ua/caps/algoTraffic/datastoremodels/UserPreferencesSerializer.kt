/*
 * Converts UserPreferences to and from UTF-8 JSON text for DataStore, and falls back to default
 * preferences when stored data cannot be decoded.
 */
package edu.ua.caps.algoTraffic.datastoremodels

import androidx.datastore.core.Serializer
import java.io.InputStream
import java.io.OutputStream
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

object UserPreferencesSerializer: Serializer<UserPreferences> {
    /**
     * A getter, so each access builds a fresh UserPreferences with its declared defaults.
     */
    override val defaultValue: UserPreferences
        get() = UserPreferences()

    override suspend fun readFrom(input: InputStream): UserPreferences {
        return try {
            // Only SerializationException is caught here. An IOException while reading the stream
            // still reaches DataStore.
            Json.decodeFromString(UserPreferences.serializer(), input.readBytes().decodeToString())
        } catch (e: SerializationException) {
            // Malformed data falls back to the default value
            defaultValue
        }
    }

    override suspend fun writeTo(t: UserPreferences, output: OutputStream) {
        output.write(Json.encodeToString(UserPreferences.serializer(), t).encodeToByteArray())
    }
}
