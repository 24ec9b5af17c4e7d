/*
 * Map legend destination that decodes a legend destination object from the entry's arguments. It
 * passes that object's title and view state to the legend screen, using defaults for anything that
 * is absent.
 */
package edu.ua.caps.algoTraffic.navigation.navgraphs

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.google.gson.Gson
import edu.ua.caps.algoTraffic.navigation.navdestinations.Destinations
import edu.ua.caps.algoTraffic.screens.algocontent.map.legend.MapLegendScreen
import edu.ua.caps.algoTraffic.screens.algocontent.map.models.MapLegendViewContent

@Composable
fun AnimatedVisibilityScope.AlgoContentMapLegend(
    entry: NavBackStackEntry
) {

    // The destination is passed as JSON under "args"; a missing or unparsable value falls back to defaults.
    val mapLegendEntry = try {
        // Gson returns null when the string itself is null, so a missing key reaches the defaults
        // without throwing.
        Gson().fromJson(
            entry.arguments?.getString("args"),
            Destinations.AlgoContent.Map.MapLegend::class.java
        )
    } catch (e: Exception) {
        // Any parse failure, such as malformed JSON or a type mismatch, is handled the same way as
        // having no argument.
        null
    }

    // The two fallbacks apply separately: a decoded entry that lacks a title still keeps its own
    // view state.
    MapLegendScreen(
        screenTitle = mapLegendEntry?.title ?: "Map Legend",
        legendState = mapLegendEntry?.viewState ?: MapLegendViewContent()
    )

}
