/*
 * Draws an intro screen's bottom area: a centered button stacked above a page indicator. It keeps
 * no state; the label, click action, page count and current page all come from the caller.
 */
package edu.ua.caps.algoTraffic.screens.intro.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import edu.ua.caps.algoTraffic.components.indicators.DotsIndicator
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPadding
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPaddingHalved
import edu.ua.caps.algoTraffic.ui.theme.roundedCornersButtonShape

/**
 * The caller's modifier places the column, and the caller must pass a new currentPage and
 * buttonText for the view to change.
 */
@Composable
fun IntroButtonSection(
    modifier: Modifier,
    totalPages: Int,
    currentPage: Int,
    buttonText: String,
    onButtonClick: () -> Unit
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The button is three quarters of the column wide; the padding comes before the clip, so
        // the bottom gap stays outside the rounded shape.
        Button(
            onClick = { onButtonClick() },
            modifier = Modifier
                .fillMaxWidth(0.75f)
                .padding(bottom = defaultViewPadding)
                .clip(roundedCornersButtonShape)
        ) {
            Text(
                text = buttonText,
                modifier = Modifier.padding(defaultViewPadding, defaultViewPaddingHalved)
            )
        }
        // Receives the page values unchanged, along with solid gray and 60%-opacity gray.
        DotsIndicator(
            totalPages,
            currentPage,
            Color.Gray,
            Color.Gray.copy(alpha = 0.6f),
        )
    }
}
