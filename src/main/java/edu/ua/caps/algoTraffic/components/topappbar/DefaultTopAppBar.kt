/*
 * Draws a full-width, fixed-height app bar as a flat card in the theme's primary surface color. A
 * horizontal row inside the card holds an optional back-arrow button and then the title in the
 * theme's h6 style. The back button is shown only when a click handler is passed. Without a
 * handler, the title begins at the left with only its own horizontal padding.
 */
package edu.ua.caps.algoTraffic.components.topappbar

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.material.BottomNavigationDefaults
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.primarySurface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.unit.dp
import edu.ua.caps.algoTraffic.ui.theme.defaultAppBarHeight
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPadding

/**
 * TopAppBar for displaying the title of the current screen.
 *
 * @param title The value to display in the top app bar.
 * @param onBackClicked Invoked when the user clicks the back button.
 */
@Composable
fun DefaultTopAppBar(
    title: String,
    onBackClicked: (() -> Unit)? = null
) {
    // RectangleShape removes the card's rounded corners, and the elevation comes from the
    // library's bottom navigation constant rather than a local value.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .height(defaultAppBarHeight),
        shape = RectangleShape,
        backgroundColor = MaterialTheme.colors.primarySurface,
        elevation = BottomNavigationDefaults.Elevation
    ) {
        // Vertical centering lines the icon button and the title text up with each other, even
        // though they differ in height.
        Row (
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // TopAppBar navigation button
            if (onBackClicked != null) {
                // Inside the null check the nullable parameter is smart-cast, so the click lambda
                // can invoke it directly.
                IconButton(
                    onClick = { onBackClicked() },
                    modifier = Modifier.padding(start = 4.dp),
                    content = {
                        Icon(
                            imageVector = Icons.Filled.ArrowBack,
                            contentDescription = null
                        )
                    }
                )
            }
            // TopAppBar title
            Text(
                text = title,
                modifier = Modifier.padding(
                    horizontal = defaultViewPadding,
                    vertical = 0.dp
                ),
                color = MaterialTheme.colors.onPrimary,
                style = MaterialTheme.typography.h6
            )
        }
    }
}
