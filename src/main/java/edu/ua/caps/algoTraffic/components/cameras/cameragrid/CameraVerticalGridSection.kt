/*
 * Shows cameras in a lazy vertical grid with a fixed column count, wrapping each in a
 * CameraGridItem with per-cell padding and forwarding the highlight text, view model and click
 * handler.
 */
package edu.ua.caps.algoTraffic.components.cameras.cameragrid

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import edu.ua.caps.algoTraffic.AlgoProfileViewModel
import edu.ua.caps.algoTraffic.models.video.ATCamera
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPadding
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPaddingHalved

/**
 * The default grid state is remembered inside this call, so pass one in to control or keep the
 * scroll position from outside.
 */
@Composable
fun CameraVerticalGridSection(
    state: LazyGridState = rememberLazyGridState(),
    numberOfGridCells : Int,
    highlightString : String? = null,
    cameras : List<ATCamera>,
    algoProfileViewModel: AlgoProfileViewModel,
    modifier: Modifier,
    onClick : ((ATCamera) -> Unit)? = null) {
    // GridCells.Fixed needs numberOfGridCells to be above zero.
    LazyVerticalGrid(
        columns = GridCells.Fixed(numberOfGridCells),
        modifier = modifier,
        state = state,
        contentPadding = PaddingValues(defaultViewPaddingHalved, defaultViewPaddingHalved)) {
        // Indexes below the column count form the first row, so with 3 columns items 0 to 2 get
        // full top padding and item 3 gets zero.
        itemsIndexed(cameras) {index,camera ->
            //this gives the top row padding
            val top = if(index < numberOfGridCells) defaultViewPadding else 0.dp

            // The halved side padding here adds to the grid's halved content padding, and the full
            // bottom padding spaces each row from the next.
            CameraGridItem(
                camera,
                null,
                highlightString,
                algoProfileViewModel,
                Modifier
                    .padding(
                        start = defaultViewPaddingHalved,
                        top = top,
                        end = defaultViewPaddingHalved,
                        bottom = defaultViewPadding
                    )
                    .fillMaxWidth(),
                onClick
            )
        }
    }
}
