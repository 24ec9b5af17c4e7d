/*
 * Checks that SavedLocationsSerializer reads back what it wrote, and that malformed input falls
 * back to the default SavedLocations().
 */
package edu.ua.caps.algoTraffic.datastoremodels

import edu.ua.caps.algoTraffic.models.location.ATGeocode
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class SavedLocationsSerializerTest {
    @Test
    fun readsBackWhatItWroteAndFallsBackOnMalformedData() = runBlocking {
        val saved = SavedLocations(savedStartLocations = listOf(ATGeocode(label = "Tuscaloosa")))
        val out = ByteArrayOutputStream()
        // Writes to an in-memory stream, whose bytes are then read back as input.
        SavedLocationsSerializer.writeTo(saved, out)
        assertEquals(saved, SavedLocationsSerializer.readFrom(ByteArrayInputStream(out.toByteArray())))
        // Input that is not valid JSON yields the default value and no exception.
        assertEquals(SavedLocations(), SavedLocationsSerializer.readFrom(ByteArrayInputStream("{not json".toByteArray())))
    }
}
