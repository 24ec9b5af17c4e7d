/*
 * Shows a card asking the viewer whether they are still watching, with one button that passes
 * control back to the caller through onResumeClick. The card's width fraction is computed once
 * from the window width, so the card never grows past maxModalWidth.
 */
package edu.ua.caps.algoTraffic.components.videoboard.modal

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPadding
import edu.ua.caps.algoTraffic.ui.theme.roundedCornersListSectionShape
import edu.ua.caps.algoTraffic.ui.theme.videoOverlay
import edu.ua.caps.algoTraffic.utilities.rememberWindowInfo

/**
 * Widest the modal may become; on wider screens it takes only this share of the width.
 */
private val maxModalWidth = 400.dp

/**
 *
 * A modal asking **"Still Watching?"** in the video room.
 *
 */
@Composable
fun VideoStillWatchingModal(onResumeClick: () -> Unit) {

   val activityInfo = rememberWindowInfo()
   // remember with no keys keeps the first fraction even if the window is later resized.
   val widthScalar = remember {
      when (activityInfo.screenWidth > maxModalWidth) {
         // Dividing two Dp values gives a Float: on a 1000.dp wide screen, 400.dp / 1000.dp = 0.4,
         // so the card fills 40% of the width.
         true  -> maxModalWidth / activityInfo.screenWidth
         false -> 1f
      }
   }

   // Padding comes both before and after clip and background, so the first padding acts as an
   // outer margin and the second as inner spacing inside the rounded overlay.
   Column(
      modifier = Modifier
            .fillMaxWidth(widthScalar)
            .padding(defaultViewPadding)
            .clip(roundedCornersListSectionShape)
            .background(MaterialTheme.colors.videoOverlay)
            .padding(defaultViewPadding),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.CenterHorizontally
   ) {
      Text(
         text = "Still Watching?",
         color = Color.White,
         style = MaterialTheme.typography.h6,
      )
      Spacer(Modifier.size(12.dp))
      Button(
         shape = RoundedCornerShape(12.dp),
         onClick = { onResumeClick() }
      ) { Text(text = "Resume", color = Color.White) }

   }
}
