/*
 * Shows a bottom-sheet detail view for a videoboard: a header whose icon, title and subtitle are
 * derived from the board, above a list of its nearby cameras. The derived text, the icon and the
 * board shown in the list sit in remembered state that a LaunchedEffect refills whenever the
 * videoboard argument changes. Tapping one camera wraps it in a single-camera videoboard before it
 * goes to the same callback that "play all" uses, so the caller always receives an ATVideoboard.
 */
package edu.ua.caps.algoTraffic.components.bottomsheet.detailsheets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import edu.ua.caps.algoTraffic.AlgoProfileViewModel
import edu.ua.caps.algoTraffic.components.cameras.NearbyCameras
import edu.ua.caps.algoTraffic.models.local.MapLayer
import edu.ua.caps.algoTraffic.models.video.ATVideoboard
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPadding

@Composable
fun DetailSheetCameras(
    mapLayer: MapLayer,
    videoboard: ATVideoboard? = null,
    algoProfileViewModel: AlgoProfileViewModel,
    onNearbyCamerasClick: (ATVideoboard) -> Unit,
    onClosedListener: () -> Unit
) {
    // Title and subtitle start as null and are set only once the effect below runs, so the first
    // frame draws the header without text.
    val title = remember { mutableStateOf<String?>(null) }
    val subtitle = remember { mutableStateOf<String?>(null) }
    // Seeded from the first argument only; after that only the effect writes it, so the list keeps
    // showing the previous board until the effect runs for a new one.
    val statefulVideoboard = remember {
        mutableStateOf<ATVideoboard?>(value = videoboard)
    }
    val videoboardMarker = remember {
        mutableStateOf<Int?>(value = null)
    }

    // Keyed on videoboard alone, so a new board recomputes everything, while a changed mapLayer by
    // itself does not refresh the marker.
    LaunchedEffect(videoboard) {
        when {
            videoboard == null -> {
                title.value = "There Was A Problem"
                subtitle.value = null
            }
            else -> {
                // The count comes from the generated camera list; for example, a board named "Main
                // St" with 3 cameras gets title "Main St" and subtitle "Plus 2 more nearby
                // cameras".
                val correctVideoboardCount = videoboard.generateListOfCamerasFromVideoboard().size
                when (correctVideoboardCount) {
                    0 -> {
                        title.value = "No Nearby Cameras"
                        subtitle.value = null
                    }
                    1 -> {
                        title.value = videoboard.name ?: "Nearby Cameras"

                        // With exactly one camera, the text comes from the first item of the first
                        // page, and city is preferred over county, so subtitle "Exit 4" with city
                        // "Tuscaloosa" gives "Exit 4 in Tuscaloosa".
                        val firstCamera = videoboard.pages?.first()?.items?.first()?.camera
                        val cityString = firstCamera?.location?.city?.let { "in $it" }
                        val countyString = firstCamera?.location?.county?.let { "in $it" }

                        subtitle.value = firstCamera?.let {
                            listOfNotNull(it.subtitle, cityString ?: countyString).joinToString(" ")
                        }
                    }
                    in 2..Int.MAX_VALUE -> {
                        title.value = videoboard.name ?: "Nearby Cameras"

                        subtitle.value = "Plus ${correctVideoboardCount - 1} more nearby cameras"
                    }
                    else -> {
                        title.value = "No Nearby Cameras"
                        subtitle.value = null
                    }
                }
            }
        }

        // Both are set after the text in the same run, so the list and the marker switch to the
        // new board together.
        statefulVideoboard.value = videoboard
        videoboardMarker.value = mapLayer.markerImage(algoObject = videoboard)
    }

    Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        DetailSheetBaseHeader(
            icon = videoboardMarker.value,
            title = title.value,
            subtitle = subtitle.value,
            onCloseListener = onClosedListener,

            modifier = Modifier
                .fillMaxWidth()
                .padding(defaultViewPadding)
        )

        NearbyCameras(
            "",
            modifier = Modifier.padding(
                horizontal = 0.dp,
                vertical = defaultViewPadding
            ),
            isLoading = false,
            videoboard = statefulVideoboard.value,
            algoProfileViewModel = algoProfileViewModel,
            onCameraClick = { andSinglelyUpdateCamera ->
                onNearbyCamerasClick(
                    ATVideoboard.createVideoBoardFromSingularCamera(
                        andSinglelyUpdateCamera
                    )
                )
            },
            onPlayAllClick = onNearbyCamerasClick
        )
    }
}
