/*
 * Draws a horizontally scrolling row of selectable region chips with Compose, one card for each
 * region whose title is not null or empty. The selected position lives in remembered local state.
 * That state is seeded once from selectedRegionIndex, or 0, so it survives recomposition; because
 * remember has no key, later changes to that argument are ignored. A tap first updates the state,
 * which recolours the chips on recomposition, and then passes the tapped region to the optional
 * listener. Chips are addressed by their index in the full list, so regions skipped for a blank
 * title still occupy their index.
 */
package edu.ua.caps.algoTraffic.components.cameras.cameraregionchips

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import edu.ua.caps.algoTraffic.models.traffic.enums.ATRegion
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPadding
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPaddingHalved
import edu.ua.caps.algoTraffic.ui.theme.roundedCornersListSectionShape

/**
 * Fancy little chip layout for a list of camera regions
 *
 * @param chips array of regions to display for selection
 * @param selectedRegionIndex optional initially selected index, defaults to 0 when null
 * @param clickListener optional listener, defaults to null
 */
@Composable
fun ScrollableHorizontalChipLayoutForCameraRegions(
        chips: List<ATRegion>,
        selectedRegionIndex: Int? = null,
        clickListener: ((ATRegion) -> Unit)? = null,
) {
    /** Index of selected chip - 0 is default */
    var selectedChipIndex by remember { mutableStateOf(selectedRegionIndex ?: 0) }

    /** Create the lazy row */
    LazyRow {
        /** Iterate through the region list - make sure the names exist */
        items(chips.size) { index ->
            if (!chips[index].regionTitle.isNullOrEmpty()) {
                // Set padding on ends based on chips position
                val padding =
                        if (index == 0) {
                            // The first chip gets full padding at its leading edge so the row
                            // lines up with the screen margin.
                            defaultViewPadding
                        } else {
                            // Every later chip starts with half padding; with three chips, indices
                            // 1 and 2 both start with halved padding, so neighbours sit half a
                            // padding apart.
                            defaultViewPaddingHalved
                        }

                /** Draw the chip */
                Card(
                        modifier =
                                Modifier.padding(
                                                start = padding,
                                                top = defaultViewPadding,
                                                end =
                                                        if (index == chips.size - 1) {
                                                            // Only the last chip adds full trailing padding,
                                                            // matching the first chip's leading margin at the
                                                            // scroll end.
                                                            defaultViewPadding
                                                        } else {
                                                            // End padding is zero here because the next chip's
                                                            // start padding already supplies the gap, which
                                                            // would otherwise grow to one and a half paddings.
                                                            0.dp
                                                        },
                                                bottom = defaultViewPadding
                                        )
                                        .clip(roundedCornersListSectionShape),
                        shape = roundedCornersListSectionShape
                ) {
                    /** Clickable region chip content */
                    Box(
                            modifier =
                                    Modifier.clickable {
                                                // The state is written before the listener runs, so
                                                // the highlight moves even without a listener. For
                                                // example, tapping index 2 makes chip 2 primary and
                                                // the previously selected chip background on the
                                                // next recomposition.
                                                selectedChipIndex = index
                                                // The listener receives the region itself rather
                                                // than its index; with a null listener the safe call
                                                // does nothing.
                                                clickListener?.invoke(chips[index])
                                            }
                                            .background(
                                                    /** Grab the selected background color if this
                                                     * chip is the chip clicked */
                                                    if (selectedChipIndex == index) {
                                                        // Selection is compared by list index, so an initial
                                                        // index must refer to the same order as the list the
                                                        // caller passed in.
                                                        MaterialTheme.colors.primary
                                                    } else {
                                                        // Unselected chips blend with the screen background,
                                                        // leaving the primary colour to mark the single
                                                        // selected chip.
                                                        MaterialTheme.colors.background
                                                    }
                                            )
                                            .padding(
                                                    horizontal = defaultViewPadding,
                                                    vertical = defaultViewPaddingHalved
                                            ),
                            contentAlignment = Alignment.Center
                    ) {
                        /** Description of region */
                        Text(
                                text = chips[index].regionTitle!!,
                                color =
                                        if (selectedChipIndex == index) {
                                            // The text colour follows the background choice,
                                            // pairing onPrimary with primary so the selected title
                                            // stays readable.
                                            MaterialTheme.colors.onPrimary
                                        } else {
                                            MaterialTheme.colors.onBackground
                                        }
                        )
                    }
                }
            }
        }
    }
}
