/*
 * Renders one camera tile in a grid and keeps its still image reasonably fresh. CameraGridItem
 * saves a refresh time for each image URL and passes it as a string to CameraImage. CameraImage
 * uses that string as the Glide cache signature, so a new time makes Glide load the image again.
 * CameraImage also adds the bearer token to the image request, makes the tile tappable only when a
 * stream URL exists, and draws text overlays in the corners.
 */
package edu.ua.caps.algoTraffic.components.cameras.cameragrid

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.signature.ObjectKey
import edu.ua.caps.algoTraffic.AlgoProfileViewModel
import edu.ua.caps.algoTraffic.R
import edu.ua.caps.algoTraffic.components.cameras.CameraOverlay
import edu.ua.caps.algoTraffic.models.video.ATCamera
import edu.ua.caps.algoTraffic.ui.theme.defaultImageBackgroundColor
import edu.ua.caps.algoTraffic.ui.theme.roundedCornersCameraShape
import edu.ua.caps.algoTraffic.ui.theme.videoOverlayWithinVideoPlayer
import edu.ua.caps.algoTraffic.utilities.seconds

@Composable
fun CameraGridItem(
	camera: ATCamera,
	cameraTag: String? = null,
	highlightString: String? = null,
	algoProfileViewModel: AlgoProfileViewModel,
	modifier: Modifier,
	onClick: ((ATCamera) -> Unit)? = null
) {
	// Keyed on imageUrl, so a different image URL starts again with a null time; otherwise the
	// value survives configuration changes.
	val updateSignatureTime = rememberSaveable(key = camera.imageUrl) {
		mutableStateOf<Long?>(null)
	}

	// Runs once when the item enters composition. A null time is set to 60L.seconds() past now. A
	// time already in the past, for example one restored after rotation, is pushed forward, which
	// changes the signature and reloads the image. A time still in the future is kept, so the
	// cached image is reused.
	LaunchedEffect(Unit) {
		if (updateSignatureTime.value == null) {
			updateSignatureTime.value = System.currentTimeMillis() + 60L.seconds()
		} else if ((updateSignatureTime.value ?: (System.currentTimeMillis() + 60L.seconds())) < System.currentTimeMillis()) {
			updateSignatureTime.value = System.currentTimeMillis() + 60L.seconds()
		}
	}

	Box(modifier = modifier) {
		// Until the effect assigns a time, the signature is the text "null"; the assigned time
		// then replaces it, and each change is a new cache key for Glide.
		CameraImage(
			camera = camera,
			cameraTag = cameraTag,
			highlightString = highlightString,
			signature = updateSignatureTime.value.toString(),
			model = algoProfileViewModel,
			onClick = onClick
		)
	}
}

/**
 * Show a single camera for all the common use cases
 */
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
private fun CameraImage(
	camera: ATCamera,
	cameraTag: String? = null,
	highlightString: String? = null,
	signature: String? = null,
	model: AlgoProfileViewModel,
	onClick: ((ATCamera) -> Unit)? = null
) {
	// The click handler is attached only when there is a stream to play, matching the play icon
	// below; a null onClick makes the tap do nothing.
	val commonModifier = Modifier
		.fillMaxWidth()
		.clip(roundedCornersCameraShape)
		.then(
			if (camera.hlsUrl.isNullOrBlank()) Modifier else Modifier.clickable { onClick?.invoke(camera) }
		)
	
	Box(modifier = commonModifier, contentAlignment = Alignment.Center) {
		// Sends the view model's current access token as a bearer credential with the image
		// request.
		val passHeaders = LazyHeaders.Builder().addHeader("Authorization", "Bearer ${model.accessToken}").build()

		// A null or empty imageUrl gives Glide a null model, so nothing is downloaded. The 1.60
		// aspect ratio makes a 320dp-wide tile 200dp tall, and FillBounds stretches the image to
		// fill that box.
		GlideImage(
			model = camera.imageUrl?.takeIf { it.isNotEmpty() }?.let { GlideUrl(it, passHeaders) },
			contentDescription = "",
			modifier = Modifier.then(
				Modifier
					.aspectRatio(1.60f)
					.clip(roundedCornersCameraShape)
					.background(defaultImageBackgroundColor)
			),
			contentScale = ContentScale.FillBounds,
			requestBuilderTransform = {
				it
					.thumbnail()
					.signature(ObjectKey(signature ?: ""))
					.placeholder(R.drawable.camera_loading_image_preview)
					.error(R.drawable.camera_no_image_preview)
			}
		)

		// Same non-blank stream check as the clickable modifier, so the icon appears only on
		// tappable tiles.
		if (!camera.hlsUrl.isNullOrBlank()) {
			Image(
				painter = painterResource(id = R.drawable.ic_play_round),
				contentDescription = "Play",
				modifier = Modifier.size(36.dp),
				colorFilter = ColorFilter.tint(Color.White)
			)
		}

		// Title and subtitle always sit at the top-left, with any match of highlightString marked.
		CameraOverlay(
			modifier = Modifier
				.padding(8.dp)
				.clip(roundedCornersCameraShape)
				.background(MaterialTheme.colors.videoOverlayWithinVideoPlayer)
				.align(Alignment.TopStart),
			title = camera.title(), subtitle = camera.subtitle(), highlightString = highlightString
		)

		// The tag label is drawn at the bottom-right only when a tag is given, using the same
		// highlighting.
		if (cameraTag != null) {
			CameraOverlay(
				modifier = Modifier
					.padding(8.dp)
					.clip(roundedCornersCameraShape)
					.background(MaterialTheme.colors.videoOverlayWithinVideoPlayer)
					.align(Alignment.BottomEnd),
				title = cameraTag, subtitle = null, highlightString = highlightString
			)
		}
	}
}
