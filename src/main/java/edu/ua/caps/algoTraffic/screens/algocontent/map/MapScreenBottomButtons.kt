/*
 * Draws a vertical stack of three floating action buttons for refresh, map layers and location,
 * and sends each tap to the caller as a MapScreenAction instead of handling it here. The buttons
 * share a surface background and horizontal padding, and spacers of defaultViewPadding separate
 * them.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.map

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.FloatingActionButton
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Layers
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import edu.ua.caps.algoTraffic.ui.theme.defaultViewPadding

@Composable
fun MapScreenBottomButtons(
    mapAction: (MapScreenAction) -> Unit,
    modifier: Modifier,
) {
    // Only the caller's modifier places the column, so the parent screen decides where the stack
    // sits; buttons stack from the top and align to the start edge.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Each click lambda is remembered with mapAction as its key, so a new lambda is built only
        // when the callback changes.
        FloatingActionButton(
            onClick = remember(mapAction) { { mapAction(MapScreenAction.OnClickRefresh) } },
            modifier = Modifier.padding(horizontal = defaultViewPadding),
            backgroundColor = MaterialTheme.colors.surface,
        ) {
            Icon(
                imageVector = Icons.Default.Refresh,
                contentDescription = "Refresh",
            )
        }
        // The spacer size is the same defaultViewPadding the buttons use for horizontal padding.
        Spacer(Modifier.size(defaultViewPadding))
        FloatingActionButton(
            onClick = remember(mapAction) { { mapAction(MapScreenAction.OnClickMapLayers) } },
            modifier = Modifier.padding(horizontal = defaultViewPadding),
            backgroundColor = MaterialTheme.colors.surface,
        ) {
            Icon(
                imageVector = Icons.Default.Layers,
                contentDescription = "Layers",
            )
        }
        Spacer(Modifier.size(defaultViewPadding))
        FloatingActionButton(
            onClick = remember(mapAction) { { mapAction(MapScreenAction.OnClickLocation) } },
            modifier = Modifier.padding(horizontal = defaultViewPadding),
            backgroundColor = MaterialTheme.colors.surface,
        ) {
            Icon(
                imageVector = Icons.Default.LocationOn,
                contentDescription = "Location",
            )
        }
        // This trailing spacer leaves a gap of defaultViewPadding below the last button as well.
        Spacer(Modifier.size(defaultViewPadding))

    }
}
