package edu.ua.caps.algoTraffic.components.map.layers

import androidx.annotation.DrawableRes
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.FloatingActionButton
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPaddingHalved

/**
 * Draw the map layer FAB. It contains a FAB icon and title text.
 *
 * @param title             Layer selection text title.
 * @param selected          If the layer is selected or not. This influences coloration of the FAB.
 * @param inactiveColor     Color to use for the FAB when it is not selected.
 * @param activeColor       Coloration for the active FAB.
 * @param imageDrawable     Image resource to draw inside the FAB.
 * @param iconSize          Icon size in the FAB.
 * @param modifier          Modifier for the Column that holds this FAB and its title string.
 * @param onLayerClick      Function to invoke when the FAB is pressed.
 */
@Composable
fun MapLayerIconButton(
    title: String,
    selected: Boolean,
    inactiveColor: Color,
    activeColor: Color,
    @DrawableRes imageDrawable: Int,
    iconSize: Dp,
    modifier: Modifier,
    onLayerClick: () -> Unit
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Selection changes only colors: this background and the icon tint (white when selected,
        // onSurface otherwise). Size and layout stay the same either way.
        val backgroundColor = if (selected) activeColor else inactiveColor
        FloatingActionButton(
            backgroundColor = backgroundColor,
            onClick = { onLayerClick() }
        ) {
            // The content description is the same for every layer, whatever the title.
            Icon(
                painter = painterResource(id = imageDrawable),
                contentDescription = "Layer icon",
                modifier = Modifier.size(iconSize),
                tint = if (selected) Color.White else MaterialTheme.colors.onSurface
            )
        }
        // Title color follows the system dark-mode setting rather than MaterialTheme colors, so it
        // stays black or white even when the app theme differs from the system one.
        val titleColor = if (isSystemInDarkTheme()) Color.White else Color.Black
        // The font size is fixed in sp, so it still scales with the user's font-size setting.
        Text(
            text = title,
            modifier = Modifier.padding(top = defaultViewPaddingHalved),
            color = titleColor,
            fontSize = 11.sp,
            textAlign = TextAlign.Center,
        )
    }
}
