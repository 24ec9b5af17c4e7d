/*
 * Supplies the icon content for the map screen's refresh, layers and location buttons as stored
 * composable lambdas. All three are tinted with the theme's primary colour, so they follow theme
 * changes.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.map

import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import edu.ua.caps.algoTraffic.R

object MapScreenBottomButtonsLambdas {
    /**
     * Uses a built-in Material rounded vector icon, while the other two load drawable resources.
     */
    val RefreshIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Refresh,
            contentDescription = "Refresh",
            tint = MaterialTheme.colors.primary
        )
    }

    /**
     * The painter is loaded from a drawable resource when the lambda composes.
     */
    val MapLayersContentView: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_layers),
            contentDescription = "Map Layers",
            tint = MaterialTheme.colors.primary
        )
    }

    val MapLocationIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_location_searching_24),
            contentDescription = "Location",
            tint = MaterialTheme.colors.primary
        )
    }
}
