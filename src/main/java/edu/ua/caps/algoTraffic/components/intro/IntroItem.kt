/*
 * Draws one intro list entry: a 50 dp icon on the left, set beside a column that holds a heading
 * line and a smaller subtitle line, both in the theme's onBackground colour.
 */
package edu.ua.caps.algoTraffic.components.intro

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPadding

/**
 * Takes the icon as a drawable resource id and both strings as ready-made text; only the text
 * column fills the remaining width.
 */
@Composable
fun IntroItem(
    @DrawableRes iconId: Int,
    mainText: String,
    subText: String
) {
    // Vertical centring keeps the icon level with the middle of the two text lines, whether their
    // combined height is greater or smaller than the icon's.
    Row(
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Icon
        Image(
            painter = painterResource(iconId),
            modifier = Modifier
                .size(50.dp),
            contentDescription = ""
        )

        // Info
        Column(modifier = Modifier
            .fillMaxWidth()
            .padding(start = defaultViewPadding)
        ) {
            // Main Text
            Text(
                text = mainText,
                color = MaterialTheme.colors.onBackground,
                style = MaterialTheme.typography.h6
            )

            // Sub Text
            Text(
                text = subText,
                color = MaterialTheme.colors.onBackground,
                style = MaterialTheme.typography.subtitle2
            )
        }
    }
}
