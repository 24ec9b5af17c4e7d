/*
 * Shows a titled horizontal strip of cameras taken from a videoboard, with an optional "Play All"
 * action beside the header. The camera list is held in remembered state and refilled by an effect
 * keyed on the videoboard, so it survives recomposition and updates only when the board changes.
 * The isLoading flag picks what sits under the header: a row of shimmer placeholders while
 * loading, otherwise either the camera section or a "No nearby cameras" message. The helper at the
 * end sizes the placeholder row from the screen width.
 */
package edu.ua.caps.algoTraffic.components.cameras

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import edu.ua.caps.algoTraffic.AlgoProfileViewModel
import edu.ua.caps.algoTraffic.components.cameras.cameragrid.CameraHorizontalSection
import edu.ua.caps.algoTraffic.components.shimmer.ShimmerItem
import edu.ua.caps.algoTraffic.models.video.ATCamera
import edu.ua.caps.algoTraffic.models.video.ATVideoboard
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPadding
import edu.ua.caps.algoTraffic.ui.theme.roundedCornersCameraShape
import edu.ua.caps.algoTraffic.utilities.rememberWindowInfo
import kotlin.math.ceil

@Composable
fun NearbyCameras(
    header: String,
    modifier: Modifier = Modifier,
    isLoading: Boolean = true,
    videoboard: ATVideoboard? = null,
    algoProfileViewModel: AlgoProfileViewModel,
    onCameraClick: ((ATCamera) -> Unit)? = null,
    onPlayAllClick: ((ATVideoboard) -> Unit)? = null
) {

	// Starts empty and is filled only by the effect below.
	val cameras: MutableState<List<ATCamera>> = remember { mutableStateOf(emptyList()) }
	// Re-runs whenever a different videoboard is passed in; a null board clears the list back to
	// empty rather than keeping the previous cameras.
	LaunchedEffect(videoboard) {
		cameras.value = videoboard?.generateListOfCamerasFromVideoboard() ?: emptyList()
	}

	// The caller's modifier is chained after fillMaxWidth, so its own size or padding rules apply
	// on top of full width.
	Box(modifier = Modifier
		.fillMaxWidth()
		.then(modifier), contentAlignment = Alignment.TopStart) {
		Column(
			modifier = Modifier.fillMaxWidth()
		) {
			Row(
				modifier = Modifier
					.fillMaxWidth()
					.padding(
						start = defaultViewPadding,
						top = 0.dp,
						end = defaultViewPadding,
						bottom = defaultViewPadding,
					),
				horizontalArrangement = Arrangement.Start,
				verticalAlignment = Alignment.CenterVertically
			) {
				Text(
					text = header,
					modifier = Modifier.weight(1f),
					color = MaterialTheme.colors.onBackground,
					textAlign = TextAlign.Start,
					style = MaterialTheme.typography.h6
				)
				// Play All appears only when a callback is given and the board reports it has
				// cameras, so it is never shown for a missing or empty board.
				if (onPlayAllClick != null && videoboard != null && videoboard.containsCameras) {
					ClickableText(
						text = AnnotatedString("Play All", spanStyle = SpanStyle(color = MaterialTheme.colors.primary, fontWeight = FontWeight.Bold, )),
						onClick = {
							onPlayAllClick(videoboard)
						}
					)
				}
			}
			if (!isLoading) {
				if (cameras.value.isNotEmpty())
					CameraHorizontalSection(
						cameras.value,
						algoProfileViewModel,
						Modifier.fillMaxWidth(),
						onClick = onCameraClick
					)
				else {
					// Fixed 125dp height keeps the section from collapsing when there is nothing
					// to show; the text's own Center alignment overrides the box's TopStart.
					Box(
						modifier = Modifier
							.fillMaxWidth()
							.height(125.dp), contentAlignment = Alignment.TopStart,
					) {
						Text(text = "No nearby cameras", modifier = Modifier.align(alignment = Alignment.Center))
					}
				}
			} else {
				val shimmerNumber = getShimmerNumber()
				LazyRow(modifier = Modifier.fillMaxWidth()) {
					// Only the first shimmer item gets start padding
					items(shimmerNumber) { index ->
						ShimmerItem(
							modifier = Modifier
								.padding(
									start = if (index == 0) defaultViewPadding else 0.dp,
									end = defaultViewPadding
								)
								.width(200.dp)
								.aspectRatio(1.6f)
								.clip(roundedCornersCameraShape)
						)
					}
				}
			}
		}
	}
}

/**
 * Composable because rememberWindowInfo is composable.
 */
@Composable
private fun getShimmerNumber(): Int {
	// Dividing Dp by Dp gives a plain float, so this counts how many 200dp tiles fit across the
	// screen, rounded up, plus one spare. For example, a 411dp screen gives 2.055, ceil 3, plus
	// one, so 4 placeholders; the spare covers the end padding that makes each tile wider than
	// 200dp.
	return ceil(rememberWindowInfo().screenWidth / 200.dp).toInt() + 1
}
