/*
 * Draws one tappable map type preview: an image inside a card, with its title centered beneath it.
 * The card's width is the screen width divided by the number of SelectableMapType values, and its
 * height is three quarters of that width. The isSelected flag controls both the card border and
 * the title color. The composable keeps no selection state, so the caller must supply a new
 * isSelected after onSelectedClick fires.
 */
package edu.ua.caps.algoTraffic.components.map.layers

import androidx.compose.foundation.Image
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Card
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import edu.ua.caps.algoTraffic.screens.algocontent.map.models.SelectableMapType
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPaddingHalved
import edu.ua.caps.algoTraffic.ui.theme.roundedCornersListSectionShape
import edu.ua.caps.algoTraffic.utilities.rememberWindowInfo
import androidx.compose.foundation.shape.RoundedCornerShape

/*
 * Selectable map type preview card with its title below
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun MapTypeSelectableImage(
    imageTitle: String,
    image: Painter,
    isSelected: Boolean,
    selectedBorderWidth: Dp = 3.dp,
    selectedBorderColor: Color = MaterialTheme.colors.primary,
    onSelectedClick: (() -> Unit)? = null,
    modifier: Modifier
) {

    // Only screenWidth is read from this, and only to size the card.
    val windowSize = rememberWindowInfo()

    Box(
        modifier = modifier
    ) {


        Column(
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            // Each map type gets an equal share of the screen width
            val sizeWidth =
                (windowSize.screenWidth / SelectableMapType.values().size)



            // For example, a 400.dp screen with four map types gives a card 100.dp wide and 75.dp
            // high.
            val cardModifier = Modifier
                .width(sizeWidth)
                .height(sizeWidth.times(.75f))




            // A null border means an unselected card draws no outline, so the border is the card's
            // only selection cue.
            val cardBorder = if (isSelected) {
                BorderStroke(width = selectedBorderWidth, color = selectedBorderColor)
            } else {
                null
            }

            // The card stays clickable even without a handler; with a null onSelectedClick, the
            // safe call makes a tap do nothing.
            Card(
                onClick = {
                    onSelectedClick?.invoke()
                },
                modifier = cardModifier,
                shape = roundedCornersListSectionShape,
                border = cardBorder,
                elevation = 0.dp
            ) {
                // Image inset from the card edge and clipped to its own rounded corners
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(6.dp)
                        .clip(RoundedCornerShape(14.dp))
                ) {

                    // FillBounds stretches the image to the inset box, so any picture whose aspect
                    // ratio is not 4:3 gets distorted.
                    Image(
                        painter = image,
                        contentDescription = "Map Type",
                        modifier = Modifier
                            .fillMaxSize(),
                        contentScale = ContentScale.FillBounds
                    )
                }
            }

            // The selected title uses the theme's primary color, which is also the default border
            // color. An unselected title follows the system dark setting rather than the app
            // theme.
            val textColor = if (isSelected) {
                MaterialTheme.colors.primary
            } else {
                val isDarkTheme = isSystemInDarkTheme()
                if (isDarkTheme) Color.White else Color.Black
            }

            Text(
                text = imageTitle,
                modifier = Modifier.padding(top = defaultViewPaddingHalved),
                color = textColor,
                style = MaterialTheme.typography.subtitle2
            )

        }
    }
}
