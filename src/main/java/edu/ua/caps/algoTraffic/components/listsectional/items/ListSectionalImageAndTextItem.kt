/*
 * Renders a full-width list row with a leading image and text, tappable only when a click listener
 * is given. A non-null listener makes the whole row clickable, colors the text primary instead of
 * onBackground and adds a small trailing icon; otherwise the row is static.
 */
package edu.ua.caps.algoTraffic.components.listsectional.items

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import edu.ua.caps.algoTraffic.R
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPadding
import edu.ua.caps.algoTraffic.ui.theme.logoSize

@Composable
fun ListSectionalImageAndTextItem(
    text: String,
    @DrawableRes imageResource: Int,
    imageContentDescription: String? = "",
    clickListener: (()-> Unit)? = null,
    clickableIconResource: Int = R.drawable.ic_chevron_24
){
    // The clickable modifier sits on the outer Box so taps anywhere in the padded row count;
    // calling clickListener inside the lambda compiles because the val parameter was just checked
    // as non-null.
    val modifier = if(clickListener == null) Modifier.fillMaxWidth() else Modifier
        .fillMaxWidth()
        .clickable { clickListener() }
    Box(
        modifier = modifier
    ){


        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(defaultViewPadding),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {

            // weight(1f) gives the image and text all the space the icon leaves, pushing the icon
            // to the end and making long text wrap rather than crowd it out.
            Row(
                modifier = Modifier
                    .padding(end = defaultViewPadding)
                    .weight(1f),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {

                Image(
                    painter = painterResource(id = imageResource),
                    contentDescription = imageContentDescription,
                    modifier = Modifier
                        .size(logoSize)
                )

                // The gap between image and text reuses the row padding value.
                Spacer(modifier = Modifier.size(defaultViewPadding))
                Text(
                    text = text,
                    color = if(clickListener == null) MaterialTheme.colors.onBackground else MaterialTheme.colors.primary ,
                    style = MaterialTheme.typography.body2
                )

            }


            // Same null check as the modifier and text color, so clickableIconResource is only
            // drawn for clickable rows.
            if (clickListener != null){

                Icon(
                    painter = painterResource(id = clickableIconResource),
                    contentDescription = "Go To",
                    modifier = Modifier
                        .size(16.dp),
                    tint = MaterialTheme.colors.onSurface
                )
            }
        }
    }
}
