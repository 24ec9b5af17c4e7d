/*
 * Decodes message sign features from a GeoJSON layer and checks which marker image
 * MapLayer.MessageSign picks for each feature.
 */
package edu.ua.caps.algoTraffic.models.local

import edu.ua.caps.algoTraffic.R
import edu.ua.caps.algoTraffic.models.traffic.ATMessageSign
import io.github.dellisd.spatialk.geojson.FeatureCollection
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class MapLayerTest {
    /**
     * Builds one message sign feature at a fixed point, with the given JSON inserted as its pages.
     */
    private fun sign(pages: String) =
        """{"type":"Feature","geometry":{"type":"Point","coordinates":[-87.5,33.2]},"properties":{"data":
        {"id":1,"heightPixels":27,"widthPixels":105,"characterHeightPixels":7,"characterWidthPixels":5,
        "beaconOn":false,"pages":$pages}}}"""

    @Test
    fun decodedMessageSignGetsItsOnOrOffMarkerFromTheLayersMarkers() {
        // Three features: a sign with one page, a sign with no pages, and a feature with no
        // geometry and empty properties.
        val layer = FeatureCollection.fromJson(
            """{"type":"FeatureCollection","features":[${sign("""[{"pageOnSeconds":3,"pageOffSeconds":0,"lines":[]}]""")},
            ${sign("[]")},{"type":"Feature","geometry":null,"properties":{}}]}"""
        )
        val markers = DecodableFeatureCollection.decodeFeatureCollection<ATMessageSign>(layer).decodedFeatures
            .map { MapLayer.MessageSign.markerImage(it.decodedProperties) }

        // A feature that does not decode gets the layer's own marker.
        assertEquals(
            listOf(R.drawable.ic_marker_message_sign_on, R.drawable.ic_marker_message_sign_off, R.drawable.ic_marker_message_sign_on),
            markers
        )
        // Every marker picked must be among the resources that the layer registers for the map.
        assertTrue(MapLayer.MessageSign.getAllHereMapsMarkerResourcesForLayer().containsAll(markers))
    }
}
