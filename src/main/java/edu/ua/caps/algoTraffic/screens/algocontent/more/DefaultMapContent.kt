/*
 * Shows a region picker: a header with title, subtitle and divider sits above a scrolling list of
 * every MapRegion, and a Cancel bar is drawn over the bottom of the same Box. The Cancel bar
 * records its measured size in state. That height then becomes bottom padding on the list, so the
 * last rows can scroll clear of the bar. Tapping a row hands its region to onLocationClick, and
 * tapping the bar calls onCloseClick. Selection and dismissal stay with the caller, because
 * currentSelected is only read to mark the matching row.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.more

import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import edu.ua.caps.algoTraffic.components.divider.DefaultDivider
import edu.ua.caps.algoTraffic.models.local.MapRegion
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPadding

/**
 * Read once per process, because values() allocates a new array on each call; rows appear in enum
 * declaration order.
 */
private val regions = MapRegion.values()

@Composable
fun DefaultMapContent(
    title: String,
    subTitle: String,
    currentSelected: MapRegion,
    onLocationClick: (
        location: MapRegion
    ) -> Unit,
    onCloseClick: () -> Unit
) {
    // Held with remember and never reassigned, so the list keeps the same array across
    // recompositions.
    val locations by remember {
        mutableStateOf(
            regions
        )
    }
    // Holds pixels, not dp. It starts at zero, so the first frame gives the list no bottom padding
    // until onSizeChanged reports the bar's size and triggers a recomposition.
    var cancelHeightMeasurement by remember {
        mutableStateOf(IntSize.Zero)
    }

    // A Box rather than a Column, so the Cancel bar can overlap the list instead of being laid out
    // after it.
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally

            ) {
                // title
                Text(
                    text = title,
                    modifier = Modifier.padding(
                        start = defaultViewPadding,
                        top = defaultViewPadding,
                        end = defaultViewPadding,
                        bottom = 0.dp
                    ),
                    color = if (isSystemInDarkTheme()) Color.White else Color.Black,
                    fontWeight = FontWeight.Bold
                )

                // subtitle/message
                Text(
                    text = subTitle,
                    modifier = Modifier.padding(
                        start = defaultViewPadding,
                        top = 0.dp,
                        end = defaultViewPadding,
                        bottom = defaultViewPadding
                    ),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.caption
                )

                // top divider
                DefaultDivider()
            }

            // leaves room at the bottom for the overlaid cancel button
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        bottom = with(LocalDensity.current) { cancelHeightMeasurement.height.toDp() }
                    ),
            ) {
                // The index is used only to decide whether a row needs a leading divider.
                itemsIndexed(locations) { index, location ->
                    if (index != 0) {
                        // Dividers go only between rows, so n regions get n - 1 dividers; for
                        // example, 4 regions give 3.
                        DefaultDivider()
                    }
                    // Every MapRegion value is in the list, so exactly one row compares equal to
                    // currentSelected and is shown as selected.
                    SelectableContentItem(
                        text = location.title,
                        isSelected = currentSelected == location,
                        onClick = {
                            onLocationClick(location)
                        }
                    )
                }
            }
        }

        // Aligned to the Box's bottom edge, this bar covers the padded strip below the list. Its
        // clickable area spans the full width, padding included, so taps anywhere on the bar close
        // the picker.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onCloseClick() }
                .onSizeChanged { cancelHeightMeasurement = it }
                .align(Alignment.BottomCenter),
            contentAlignment = Alignment.TopStart
        ) {
            // cancel button
            Text(
                text = "Cancel",
                modifier = Modifier
                    .padding(defaultViewPadding)
                    .align(Alignment.Center),
                color = MaterialTheme.colors.primary,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )

            // bottom divider
            DefaultDivider()
        }
    }
}
