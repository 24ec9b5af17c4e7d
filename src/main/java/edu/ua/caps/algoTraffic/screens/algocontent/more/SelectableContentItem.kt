package edu.ua.caps.algoTraffic.screens.algocontent.more

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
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

/**
 * Composable for a clickable item in a selection list on the more page
 *
 * @param text String displayed on the component that can be clicked on
 * @param isSelected whether the component should show that its selected
 * @param onClick lambda invoked when the item is clicked
 */
@Composable
fun SelectableContentItem(
    text: String,
    isSelected: Boolean = false,
    onClick: () -> Unit
){
    // A Box lets the check mark sit at the end of the row while the text stays centered over the
    // full width, and the whole row width is clickable.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .clickable( onClick = onClick )
    ){
        // The icon is only drawn when selected. Since it is overlaid, not placed beside the text,
        // the text does not shift when the selection changes.
        if(isSelected){
            Icon(
                painter = painterResource(id = R.drawable.ic_checkmark),
                contentDescription = "selected",
                modifier = Modifier
                    .padding(end = defaultViewPadding)
                    .size(24.dp)
                    .align(Alignment.CenterEnd),
                tint = MaterialTheme.colors.primary
            )
        }

        Text(
            text = text,
            modifier = Modifier
                .padding( defaultViewPadding )
                .align( Alignment.Center ),
            color = MaterialTheme.colors.primary
        )
    }
}
