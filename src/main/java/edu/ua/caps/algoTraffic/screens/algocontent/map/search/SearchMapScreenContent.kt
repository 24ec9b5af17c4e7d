/*
 * Renders the map search screen: a search bar at the top, then a body chosen from a
 * SearchMapScreenState. That body is a sectioned result list, a "No Results" message or a centered
 * spinner, and any other state shows only the bar. Text edits and back presses go straight out
 * through callbacks, and the caller supplies the next text and state, so the search text and
 * results are not stored here. In the list, each item's first/last-in-section flags choose its
 * card shape, a section title, dividers and trailing space. A click raises OnClickSearchItem only
 * when the item carries a HERE map object.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.map.search

import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import edu.ua.caps.algoTraffic.components.divider.DefaultDivider
import edu.ua.caps.algoTraffic.components.listsectional.items.ListSectionalMapSearchItem
import edu.ua.caps.algoTraffic.screens.algocontent.map.MapScreenAction
import edu.ua.caps.algoTraffic.screens.algocontent.map.models.MapScreenViewData
import edu.ua.caps.algoTraffic.screens.algocontent.map.models.SearchMapScreenState
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPadding
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPaddingHalved
import edu.ua.caps.algoTraffic.utilities.removeFocusOnOtherTouch

/**
 * The caller owns fieldText and result and must pass updated values back after onTextValueChanged
 * fires, or the field and list will not change.
 */
@Composable
internal fun SearchMapScreenContent(
    shouldRequestFocus: Boolean,
    fieldText: String,
    defaultLabel: String,
    result: SearchMapScreenState,
    onBackPressed: () -> Unit,
    onTextValueChanged: (String) -> Unit,
    onItemClicked: (MapScreenAction) -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .removeFocusOnOtherTouch(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        SearchMapSearchBar(
            modifier = Modifier
                .fillMaxWidth()
                .padding(defaultViewPadding),
            shouldRequestFocus = shouldRequestFocus,
            fieldText = fieldText,
            defaultLabel = defaultLabel,
            onBackPressed = onBackPressed,
            onTextValueChanged = onTextValueChanged
        )

        // The composition inside is tied to the current result, so a new result rebuilds the body
        // and discards its remembered list scroll position and per-item shapes. A fresh result set
        // therefore starts at the top of the list.
        key(result) {
            // States not listed here fall to the empty else branch and leave just the search bar
            // on screen.
            when (result) {
                is SearchMapScreenState.HasSortedResults -> {
                    NonEmptySearchResult(
                        list = result.data,
                        onItemClicked = onItemClicked,
                        highlightString = result.highlightString
                    )
                }
                is SearchMapScreenState.NoResults -> {
                    EmptySearchResult()
                }
                is SearchMapScreenState.LoadingResults -> {
                    LoadingSearchResults()
                }
                else -> {
                    // Nothing to do
                }
            }
        }
    }
}

@Composable
private fun LoadingSearchResults() {
    // The Box's TopStart alignment is overridden by the spinner's own Center alignment.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        CircularProgressIndicator(
            modifier = Modifier
                .background(color = MaterialTheme.colors.background)
                .wrapContentSize()
                .align(alignment = Alignment.Center)
        )
    }
}

@Composable
private fun EmptySearchResult() {
    // The Box uses TopStart, but the text aligns itself to the center.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        Text(
            text = "No Results",
            modifier = Modifier.align(alignment = Alignment.Center)
        )
    }
}

@Composable
private fun NonEmptySearchResult(
    list: List<MapScreenViewData>,
    highlightString: String? = null,
    onItemClicked: (MapScreenAction) -> Unit
) {
    // This scroll state is remembered inside key(result), so it lasts only as long as the current
    // result.
    val state = rememberLazyListState()

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        state = state
    ) {

        // Items whose searchableViewData is null take up a slot but draw nothing.
        itemsIndexed(
            items = list,
            itemContent = { _, item ->
                val searchableViewData = item.searchableViewData

                if (searchableViewData != null) {

                    // The remember call has no keys, so the shape is worked out on the slot's
                    // first composition and reused until key(result) recreates the list.
                    val shapes = remember {
                        // Both flags checked first matters: a section with one item has both true
                        // and gets Full, where checking isFirst alone would give Top.
                        when {
                            searchableViewData.isFirstItemInSection && searchableViewData.isLastItemInSection -> PossibleShapes.Full
                            searchableViewData.isFirstItemInSection -> PossibleShapes.Top
                            searchableViewData.isLastItemInSection -> PossibleShapes.Bottom
                            else -> PossibleShapes.Middle
                        }
                    }

                    // The first item of each section draws its layer name above the card as a gray
                    // header, followed by a half-padding gap.
                    if (searchableViewData.isFirstItemInSection) {
                        // This is the title of the section
                        Text(
                            text = item.mapLayer.layerName,
                            modifier = Modifier.padding(horizontal = defaultViewPadding),
                            color = Color.Gray
                        )

                        Spacer(modifier = Modifier.size(defaultViewPaddingHalved))
                    }

                    // Padding and corner shape both come from the chosen PossibleShapes, so cards
                    // in one section join into a single rounded block. Elevation is 4dp in dark
                    // theme and 0dp in light theme.
                    ListSectionalMapSearchItem(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(shapes.cardPadding),
                        icon = searchableViewData.markerIcon,
                        iconUrl = searchableViewData.markerUrl,
                        highlightString = highlightString,
                        title = searchableViewData.title,
                        subtitle = searchableViewData.subtitle,
                        elevation = if (isSystemInDarkTheme()) 4.dp else 0.dp,
                        backgroundColor = MaterialTheme.colors.surface,
                        shape = shapes.shape,
                        onItemClicked = {
                            val localGeoJsonTypeToHEREMapObject = item.localGeoJsonTypeToHEREMapObject

                            if (localGeoJsonTypeToHEREMapObject != null) {
                                // A click on an item with no HERE map object is silently ignored.
                                onItemClicked(MapScreenAction.OnClickSearchItem(localGeoJsonTypeToHEREMapObject))
                            }
                        }
                    )

                    // Dividers go only between cards of the same section, never after a section's
                    // last card.
                    if (!searchableViewData.isLastItemInSection) {
                        DefaultDivider(
                            modifier = Modifier.padding(horizontal = defaultViewPadding)
                        )
                    }

                    // The full-padding spacer after a section's last card separates it from the
                    // next section's header.
                    if (searchableViewData.isLastItemInSection) {
                        Spacer(modifier = Modifier.size(defaultViewPadding))
                    }
                }
            }
        )
    }
}
