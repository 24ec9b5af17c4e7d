/*
 * Draws a full-screen map legend from a MapLegendViewContent: a top app bar with a back action,
 * then either a centered empty-state message or a scrolling list of legend sections.
 * MapLegendScreen chooses between the two branches, and DisplayContent builds up to three sections
 * in a fixed order: weather events, map markers, then traffic speeds. The weather and marker
 * sections appear only when their lists are non-empty, and the traffic section appears only when
 * showTraffic is true. The traffic entries use theme color constants with fixed labels and take
 * nothing from the state beyond that flag.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.map.legend

import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

import edu.ua.caps.algoTraffic.components.divider.DefaultDivider
import edu.ua.caps.algoTraffic.components.legenditems.LegendMapLayerItem
import edu.ua.caps.algoTraffic.components.legenditems.LegendTrafficItem
import edu.ua.caps.algoTraffic.components.legenditems.LegendWeatherItem
import edu.ua.caps.algoTraffic.components.listsectional.AlgoListSectional
import edu.ua.caps.algoTraffic.components.topappbar.DefaultTopAppBar
import edu.ua.caps.algoTraffic.screens.algocontent.map.models.MapLegendViewContent
import edu.ua.caps.algoTraffic.screens.algocontent.map.models.MapLegendViewItem
import edu.ua.caps.algoTraffic.ui.theme.DarkRedSpeeds
import edu.ua.caps.algoTraffic.ui.theme.GreenSpeeds
import edu.ua.caps.algoTraffic.ui.theme.LightRedSpeeds
import edu.ua.caps.algoTraffic.ui.theme.YellowSpeeds
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPadding
import edu.ua.caps.algoTraffic.utilities.findActivity

@Composable
fun MapLegendScreen(screenTitle: String, legendState: MapLegendViewContent) {

    // Restart the whole screen's composition whenever the legend state instance changes
    key(legendState) {
        // The context is only used by the back action, which looks up the hosting activity with
        // findActivity; if that returns null, the safe call makes the click do nothing.
        val context = LocalContext.current

        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colors.background)
        ) {
            DefaultTopAppBar(
                title = screenTitle,
                onBackClicked = {
                    context.findActivity()?.onBackPressed()
                }
            )

            // The empty state needs all three sources to be absent. For example, with both lists
            // empty but showTraffic true, DisplayContent still runs and shows only the traffic
            // section.
            if (
                legendState.nwsItems.isEmpty() &&
                legendState.items.isEmpty() &&
                !legendState.showTraffic
            ) {
                DisplayEmptyState()
            } else {
                DisplayContent(
                    layerLegendItems = legendState.items,
                    nwsLegendItems = legendState.nwsItems,
                    showTrafficSpeeds = legendState.showTraffic
                )
            }
        }
    }
}

/**
 * Fills the remaining space so the message can be centered both horizontally and vertically.
 */
@Composable
private fun DisplayEmptyState() {
    Box(modifier = Modifier.fillMaxSize()) {
        Text(
            text = "No map layers selected",
            modifier = Modifier.align(Alignment.Center),
            color = MaterialTheme.colors.onBackground
        )
    }
}

@Composable
private fun DisplayContent(
    layerLegendItems: List<MapLegendViewItem.MapLayerViewItem>,
    nwsLegendItems: List<MapLegendViewItem.NWSViewItem>,
    showTrafficSpeeds: Boolean
) {
    LazyColumn {
        // All sections sit in one item, so LazyColumn composes them together as a single entry
        // rather than lazily one by one.
        item {
            if (nwsLegendItems.isNotEmpty()) {
                // Bottom padding is zero whenever traffic speeds are shown, so the gap after this
                // section comes only from the next section's top padding. Elevation is 4.dp in
                // dark theme and 0.dp in light.
                AlgoListSectional(
                    title = "Weather Events",
                    startPadding = defaultViewPadding,
                    endPadding = defaultViewPadding,
                    topPadding = defaultViewPadding,
                    bottomPadding = if (showTrafficSpeeds) {
                        0.dp
                    } else {
                        defaultViewPadding
                    },
                    elevation = if (isSystemInDarkTheme()) 4.dp else 0.dp
                ) {
                    // Each item's stored fill and stroke values are wrapped in Color before being
                    // handed to the row.
                    nwsLegendItems.forEachIndexed { index, item ->
                        LegendWeatherItem(
                            Color(item.fillColor),
                            Color(item.strokeColor),
                            item.title
                        )

                        // Dividers go only between rows. With three items, indices 0 and 1 are
                        // followed by a divider and index 2 is not, so no trailing line is drawn.
                        if (index < nwsLegendItems.size - 1) {
                            DefaultDivider()
                        }
                    }
                }
            }
            // Uses the same padding and elevation rules as the weather section, so the two stack
            // the same way above the traffic section.
            if (layerLegendItems.isNotEmpty()) {
                AlgoListSectional(
                    title = "Map Markers",
                    startPadding = defaultViewPadding,
                    endPadding = defaultViewPadding,
                    topPadding = defaultViewPadding,
                    bottomPadding = if (showTrafficSpeeds) {
                        0.dp
                    } else {
                        defaultViewPadding
                    },
                    elevation = if (isSystemInDarkTheme()) 4.dp else 0.dp
                ) {
                    layerLegendItems.forEachIndexed { index, layerViewItem ->
                        LegendMapLayerItem(
                            layerViewItem.marker,
                            layerViewItem.title
                        )

                        if (index < layerLegendItems.size - 1) {
                            DefaultDivider()
                        }
                    }
                }
            }
            // Always placed last, with full bottom padding since nothing follows it. It has four
            // fixed speed bands from slowest to fastest, separated by three dividers.
            if (showTrafficSpeeds) {
                AlgoListSectional(
                    title = "Traffic Speeds",
                    startPadding = defaultViewPadding,
                    endPadding = defaultViewPadding,
                    topPadding = defaultViewPadding,
                    bottomPadding = defaultViewPadding,
                    elevation = if (isSystemInDarkTheme()) 4.dp else 0.dp,
                    content = {
                        LegendTrafficItem(strokeColor = Color(DarkRedSpeeds), "< 4 m/s")
                        DefaultDivider()
                        LegendTrafficItem(strokeColor = Color(LightRedSpeeds), "4-7 m/s")
                        DefaultDivider()
                        LegendTrafficItem(strokeColor = Color(YellowSpeeds), "8-11 m/s")
                        DefaultDivider()
                        LegendTrafficItem(strokeColor = Color(GreenSpeeds), "> 11 m/s")
                    }
                )
            }
        }
    }
}
