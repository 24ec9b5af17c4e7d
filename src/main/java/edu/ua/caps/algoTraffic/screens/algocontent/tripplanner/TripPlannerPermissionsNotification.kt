/*
 * Draws a one-line notice asking the user to turn on location permissions, made of an error icon
 * and bold text in a row. The caller's modifier applies only to the row, so the caller decides
 * where and whether the notice appears.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import edu.ua.caps.algoTraffic.R
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPadding

@Composable
fun TripPlannerPermissionsNotification(
    modifier: Modifier
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon keeps a fixed 20 dp size whatever modifier is passed, and the row centers it
        // vertically against the 12 sp text.
        Icon(
            painter = painterResource(id = R.drawable.ic_error),
            contentDescription = "error icon",
            modifier = Modifier.size(20.dp)
        )
        // The gap between icon and text comes from the theme's shared padding value rather than a
        // local number.
        Spacer(modifier = Modifier.width(defaultViewPadding))
        Text(
            text = "Turn on Location Permissions for better results.",
            fontWeight = FontWeight.Bold,
            fontSize = 12.sp,
        )
    }
}
