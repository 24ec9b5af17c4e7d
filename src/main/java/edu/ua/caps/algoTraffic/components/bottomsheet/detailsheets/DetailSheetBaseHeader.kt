/*
 * Draws the header row of a detail sheet: an optional icon, a title and subtitle column, and an
 * optional close button. DetailSheetBaseHeader decides which of these parts appear by checking
 * which arguments are non-null. It hands icon drawing to DetailSheetIconImage, which picks the
 * icon source and adds the gap that follows it.
 */
package edu.ua.caps.algoTraffic.components.bottomsheet.detailsheets

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage

import edu.ua.caps.algoTraffic.ui.theme.defaultViewPadding

/**
 * Every parameter defaults to null, and each null one drops its part, so a call with no arguments
 * yields an empty row.
 */
@Composable
fun DetailSheetBaseHeader(
    icon: Int? = null,
    iconUrl: String? = null,
    title: String? = null,
    subtitle: String? = null,
    onCloseListener: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon slot shows when either source is set; if both are set, DetailSheetIconImage
        // uses the URL.
        if ((iconUrl != null) || (icon != null)) DetailSheetIconImage(icon, iconUrl)
        // The weight gives the text column all leftover width, which pushes the close button to
        // the row's end.
        Column(modifier = Modifier.weight(1f)) {
            if (title != null) Text(
                title,
                color = MaterialTheme.colors.onBackground,
                style = MaterialTheme.typography.h6
            )
            subtitle?.let {
                Text(
                    it,
                    color = Color.Unspecified,
                    fontSize = 14.sp,
                )
            }
        }
        // The spacer sits inside this check, so without a listener no gap is left after the text.
        if (onCloseListener != null) {
            Spacer(Modifier.size(defaultViewPadding))
            IconButton(onClick = onCloseListener) {
                Icon(
                    Icons.Default.Close,
                    "Close",
                    tint = MaterialTheme.colors.onBackground,
                )
            }
        }
    }
}

/**
 * [iconUrl] url for glide configured url images (if not glide...any other image will go here).
 */
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun DetailSheetIconImage(
    icon: Int? = null,
    iconUrl: String? = null,
    iconSize: Dp = 48.dp,
) {
    // A non-null iconUrl takes precedence over the resource id, and the Glide image gets an empty
    // content description.
    if (iconUrl != null) GlideImage(
        iconUrl,
        "",
        Modifier.size(iconSize),
    ) else if (icon != null) Image(
        painter = painterResource(icon),
        contentDescription = "Content Icon",
        modifier = Modifier.size(iconSize),
    )
    // This gap is added even when both sources are null, though DetailSheetBaseHeader only calls
    // this when one is set.
    Spacer(Modifier.size(defaultViewPadding))
}
