/*
 * Shows a picker with a title, a subtitle and one selectable row for each RefreshInterval value,
 * with the row equal to currentSelected marked as selected. Tapping a row reports that interval
 * through onIntervalClick, and tapping Cancel calls onCloseClick. Selection is not stored here, so
 * the caller must pass a new currentSelected for the mark to move. The Cancel box is layered over
 * the bottom of the list; its measured height is stored in state and fed back as the list's bottom
 * padding.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.more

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
import androidx.compose.ui.unit.sp

import edu.ua.caps.algoTraffic.components.divider.DefaultDivider
import edu.ua.caps.algoTraffic.models.local.RefreshInterval
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPadding

/**
 * Read once for the whole file; rows appear in the enum's declaration order.
 */
private val intervals = RefreshInterval.values()

@Composable
fun IntervalContent(
    title: String,
    subTitle: String,
    currentSelected: RefreshInterval,
    onIntervalClick: (RefreshInterval) -> Unit,
    onCloseClick: () -> Unit
) {
    val refreshIntervals = remember { mutableStateOf(intervals) }

    // Pixel size of the Cancel box. It starts at zero, so on the first frame the list has no
    // bottom padding until onSizeChanged fills this in and triggers a recomposition.
    var cancelHeightMeasurement by remember { mutableStateOf(IntSize.Zero) }

    Box(modifier = Modifier.fillMaxWidth()) {

        Column(modifier = Modifier.fillMaxWidth()) {

            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {

                Text(
                    text = title,
                    modifier = Modifier.padding(
                        start = defaultViewPadding,
                        top = defaultViewPadding,
                        end = defaultViewPadding
                    ),
                    color = if (isSystemInDarkTheme()) Color.White else Color.Black,
                    textAlign = TextAlign.Center,
                    fontWeight = FontWeight.Bold
                )

                Text(
                    text = subTitle,
                    modifier = Modifier.padding(
                        start = defaultViewPadding,
                        end = defaultViewPadding,
                        bottom = defaultViewPadding
                    ),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.caption,
                )

                DefaultDivider()
            }

            // Leave room for the Cancel button drawn over the bottom of the list
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        bottom = LocalDensity.current.run { cancelHeightMeasurement.height.toDp() }
                    )
            ) {
                // The index is used only to put dividers between rows, never above the first one;
                // for example, three intervals get two dividers.
                itemsIndexed(refreshIntervals.value) { i, interval ->
                    if (i != 0) DefaultDivider()

                    // Selection is matched by equality with currentSelected, so at most one row is
                    // marked because enum constants are distinct.
                    SelectableContentItem(
                        interval.shortName,
                        isSelected = interval == currentSelected,
                        onClick = { onIntervalClick(interval) }
                    )
                }
            }
        }

        // Declared after the Column inside the same Box, so it draws on top of the list and is
        // pinned to the bottom edge.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onCloseClick)
                .onSizeChanged { cancelHeightMeasurement = it }
                .align(Alignment.BottomCenter)
        ) {
            Text(
                text = "Cancel",
                modifier = Modifier
                    .padding(defaultViewPadding)
                    .align(Alignment.Center),
                color = MaterialTheme.colors.primary,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )

            // Has no align modifier, so the Box places it at the top-start corner of the Cancel
            // area.
            DefaultDivider()
        }
    }
}
