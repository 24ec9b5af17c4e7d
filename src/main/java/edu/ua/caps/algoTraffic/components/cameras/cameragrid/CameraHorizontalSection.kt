/*
 * Shows a nullable list of cameras as a horizontally scrolling row of fixed-width 200dp tiles,
 * handing each tile the shared profile view model and optional click handler.
 */
package edu.ua.caps.algoTraffic.components.cameras.cameragrid

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import edu.ua.caps.algoTraffic.AlgoProfileViewModel
import edu.ua.caps.algoTraffic.models.video.ATCamera
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPadding

@Composable
fun CameraHorizontalSection(
    cameras: List<ATCamera>?,
    algoProfileViewModel: AlgoProfileViewModel,
    modifier: Modifier,
    onClick: ((ATCamera) -> Unit)? = null
) {

    // Remembered outside the null check, so the scroll position survives recomposition even while
    // the list is briefly null.
    val listState = rememberLazyListState()

    // A null list draws nothing at all, while an empty list still places an empty row.
    cameras?.let {

        LazyRow(
            modifier = modifier,
            state = listState
        ) {
            // With three cameras the row reads pad, item, pad, item, pad, item, pad, so the
            // leading edge and each gap are one defaultViewPadding wide.
            itemsIndexed(cameras) { index, camera ->
                CameraGridItem(
                    camera = camera,
                    algoProfileViewModel = algoProfileViewModel,
                    // Only the first item gets leading padding so items are evenly spaced
                    modifier = Modifier
                        .padding(
                            start = if (index == 0) defaultViewPadding else 0.dp,
                            top = 0.dp,
                            end = defaultViewPadding,
                            bottom = 0.dp
                        )
                        .width(200.dp),
                    onClick = onClick
                )
            }
        }

    }
}
