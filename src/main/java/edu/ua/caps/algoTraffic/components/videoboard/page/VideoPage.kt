/*
 * Lays out one page of camera feeds as a grid that does not scroll, using the page's column count
 * and giving every cell an equal share of the measured grid height by the page's row count. Items
 * lacking a camera or HLS URL become black boxes of the same size, so the other feeds keep their
 * grid positions. The view model is passed unchanged to each player, and nothing is drawn when the
 * page has no item list.
 */
package edu.ua.caps.algoTraffic.components.videoboard.page

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntSize
import edu.ua.caps.algoTraffic.components.videoboard.page.player.VideoPlayer
import edu.ua.caps.algoTraffic.models.video.ATVideoItem
import edu.ua.caps.algoTraffic.models.video.ATVideoPage
import edu.ua.caps.algoTraffic.screens.videoboard.VideoBoardViewModel

@Composable
fun VideoPage(videoBoardViewModel : VideoBoardViewModel, videoPage : ATVideoPage, modifier : Modifier) {
    // Measured grid size, used to split the height evenly between the rows
    val containerSize : MutableState<IntSize> = remember {
        // It starts at zero, so on the first composition every cell is zero high; once the grid is
        // measured, the state change recomposes the cells at their real height.
        mutableStateOf(value = IntSize.Zero)
    }
    // A null item list skips the grid entirely, while an empty list still builds a grid with no
    // cells.
    videoPage.items?.let { items : List<ATVideoItem?> ->
        LazyVerticalGrid(
            columns = GridCells.Fixed(count = videoPage.columnCount),
            userScrollEnabled = false,
            state = rememberLazyGridState(),
            modifier = modifier.onSizeChanged {
                // This fires again whenever the grid is resized, so cell heights follow layout
                // changes.
                containerSize.value = it
            },
        ) {
            items(
                count = items.size,
                contentType = { index -> null },
                itemContent = { index ->
                    val currentVideoItem : ATVideoItem? = items[index]
                    val currentCamera = currentVideoItem?.camera
                    val currentCameraUrl = currentVideoItem?.camera?.hlsUrl
                    if (currentCamera != null && currentCameraUrl != null) {
                        // A player is shown only when both the camera and its HLS URL are present.
                        VideoPlayer(
                            videoBoardViewModel = videoBoardViewModel,
                            streamUrl = currentCameraUrl,
                            title = currentCamera.title(),
                            subtitle = currentCamera.subtitle(),
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(
                                    height = with(LocalDensity.current) {
                                        // Converts the pixel height to dp and then divides it, for
                                        // example 1080 px at density 2 gives 540 dp, and with 3
                                        // rows each cell is 180 dp high.
                                        containerSize.value.height.toDp() / videoPage.rowCount
                                    },
                                )
                                .background(
                                    color = Color.Black,
                                ),
                        )
                    } else {
                        // The placeholder keeps the same height and black background as a player,
                        // so empty slots fill their grid cell.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(
                                    height = with(LocalDensity.current) {
                                        containerSize.value.height.toDp() / videoPage.rowCount
                                    },
                                )
                                .background(
                                    color = Color.Black,
                                ),
                        )
                    }
                },
            )
        }
    }
}
