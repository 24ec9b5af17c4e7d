/*
 * Shows a list of map regions to zoom to, under a title and caption. A "My Location" row is added
 * before the first region once the device's last location is known, and a Cancel row is pinned to
 * the bottom of the outer box. Tapping a row passes that row's coordinates and zoom level to
 * onClickLocationItem, and tapping Cancel calls onClickClose. The Cancel row writes its measured
 * size into remembered state, and the list uses that height as bottom padding so its last rows
 * stay visible above it.
 */
package edu.ua.caps.algoTraffic.components.map.locations

import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Alignment.Companion.BottomCenter
import androidx.compose.ui.Alignment.Companion.Center
import androidx.compose.ui.Alignment.Companion.CenterHorizontally
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight.Companion.Bold
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.here.sdk.core.GeoCoordinates
import edu.ua.caps.algoTraffic.components.divider.DefaultDivider
import edu.ua.caps.algoTraffic.models.local.GeoCoordinate
import edu.ua.caps.algoTraffic.models.local.MapRegion
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPadding
import edu.ua.caps.algoTraffic.utilities.LocationUtilities

/**
 * Enum values() builds a new array on each call, so it is read once here and shared by every
 * composition.
 */
private val regions = MapRegion.values()

@Composable
fun LocationContent(locationUtilities: LocationUtilities,
                    onClickLocationItem: (geoCoordinates: GeoCoordinates, zoom: Double) -> Unit,
                    onClickClose: () -> Unit) {

    // Never reassigned, so the list of regions stays fixed for the life of this composable.
    val mapRegions by remember { mutableStateOf(regions) }
    // Holds the Cancel row's size in pixels. It starts at zero, so the list has no bottom padding
    // until the first measurement triggers a recomposition.
    val cancelHeightMeasurement = remember { mutableStateOf(IntSize.Zero) }
    // Recomposes whenever lastLocation emits. While the value is null, the "My Location" row is
    // left out.
    val location by locationUtilities.lastLocation.collectAsState()

    // The list column and the Cancel row overlap inside this Box. Cancel is aligned to the bottom,
    // so it would cover the list's end without the padding below.
    Box(modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.TopStart) {

        Column(modifier = Modifier.fillMaxWidth()) {
            Column(modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = CenterHorizontally) {

                // The title colour follows the system dark-theme setting, not the MaterialTheme
                // colours used elsewhere.
                Text("Map Region",
                    modifier = Modifier.padding(
                        start = defaultViewPadding,
                        top = defaultViewPadding,
                        end = defaultViewPadding,
                        bottom = 0.dp),
                    color = if (isSystemInDarkTheme()) Color.White else Color.Black,
                    fontWeight = Bold)

                Text("Select a region to zoom to",
                    modifier = Modifier.padding(
                        start = defaultViewPadding,
                        top = 0.dp,
                        end = defaultViewPadding,
                        bottom = defaultViewPadding
                    ),
                    style = MaterialTheme.typography.caption)

                DefaultDivider()
            }

            // Bottom padding keeps the last items clear of the cancel option
            LazyColumn(modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = 0.dp,
                    top = 0.dp,
                    end = 0.dp,
                    bottom = with(LocalDensity.current) { cancelHeightMeasurement.value.height.toDp() })) {

                // "My Location" is emitted inside the first region's item, so it scrolls with that
                // item. If there are no regions, it is not shown either.
                itemsIndexed(mapRegions) { index, region ->
                    if (index == 0) {
                        location?.let {

                            // The coordinates are captured when the item composes, so a tap uses
                            // the location from the latest recomposition.
                            val coordinates = GeoCoordinates(it.latitude, it.longitude)
                            LocationContentItem("My Location") {
                                // The current location always uses a zoom of 14.0, while regions
                                // supply their own zoom.
                                onClickLocationItem(coordinates, 14.0)
                            }
                            DefaultDivider()
                        }
                    }
                    // The divider goes above every region except the first. When "My Location" is
                    // shown, the divider after it separates it from the first region.
                    if (index != 0)
                        DefaultDivider()
                    LocationContentItem(region.title) { onClickLocationItem(region.GeoCoordinate(), region.zoom) }
                }
            }
        }

        // Cancel option
        Box(modifier = Modifier
            .fillMaxWidth()
            .clickable { onClickClose() }
            .onSizeChanged { cancelHeightMeasurement.value = it }
            .align(BottomCenter)) {

            Text("Cancel",
                modifier = Modifier
                    .padding(defaultViewPadding)
                    .align(Center),
                color = MaterialTheme.colors.primary,
                fontSize = 18.sp,
                fontWeight = Bold)
            // Box stacks its children, so this divider is placed at the Box's top-start corner
            // over the Cancel area, not below the text.
            DefaultDivider()

        }
    }
}

/**
 * One tappable row of the location list, its text in the theme's onBackground colour.
 */
@Composable
private fun LocationContentItem(text: String, onClick: () -> Unit) {
    // clickable comes before padding, so the padded area is part of the tap target.
    Text(text,
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onClick() }
            .padding(defaultViewPadding),
        color = MaterialTheme.colors.onBackground)
}
