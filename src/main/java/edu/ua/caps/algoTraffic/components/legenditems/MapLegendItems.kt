/*
 * Builds the rows of a map legend as stateless Compose functions. Each public item except
 * LegendTrafficSpeedItem lays out a full-width, padded row: a 24dp marker (a ringed circle, an
 * image or a short bar), a spacer, then a label in body2 using the onBackground colour.
 * LegendTrafficSpeedItem instead draws a four-colour scale between the labels "Fast" and
 * "Blocked". The private TrafficSpeedIndicator draws the bars for both the speed scale and
 * LegendTrafficItem, and the caller's modifier decides each bar's width.
 */
package edu.ua.caps.algoTraffic.components.legenditems

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import edu.ua.caps.algoTraffic.ui.theme.defaultViewPadding
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPaddingHalved

@Composable
fun LegendWeatherItem(
    backgroundColor: Color,
    strokeColor: Color,
    title: String,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(defaultViewPadding),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The clip, fill and border all use one CircleShape, so the 2dp stroke follows the same
        // circle as the fill. The border comes after the background, so it is drawn on top of the
        // fill.
        Box(
            modifier = Modifier
                .size(24.dp)
                .clip(CircleShape) // Use CircleShape for the clip
                .background(backgroundColor, CircleShape) // Use CircleShape for the background
                .border(2.dp, strokeColor, CircleShape) // Use CircleShape for the border
        )
        // A gap the size of the default padding separates the marker from the label. The map-layer
        // and traffic rows use the same gap, so their labels line up.
        Spacer(Modifier.size(defaultViewPadding))
        Text(
            title,
            color = MaterialTheme.colors.onBackground,
            style = MaterialTheme.typography.body2,
        )
    }
}

@Composable
fun LegendTrafficSpeedItem() {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(defaultViewPadding),
        horizontalArrangement = Arrangement.spacedBy(defaultViewPadding, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            "Fast",
            color = MaterialTheme.colors.onBackground,
            style = MaterialTheme.typography.body2,
        )

        // Speed scale from fast to blocked
        TrafficSpeedIndicator(Color(0xFF83C950), Modifier.weight(1f))
        // Each bar has weight 1f, so the four bars split equally whatever width is left after the
        // two labels and five gaps. For example, 200dp left over gives each bar 50dp.
        TrafficSpeedIndicator(Color(0xFFF07D02), Modifier.weight(1f))
        TrafficSpeedIndicator(Color(0xFFE60002), Modifier.weight(1f))
        TrafficSpeedIndicator(Color.Black, Modifier.weight(1f))

        Text(
            "Blocked",
            color = MaterialTheme.colors.onBackground,
            style = MaterialTheme.typography.body2,
        )
    }
}

@Composable
private fun TrafficSpeedIndicator(color: Color, modifier: Modifier) {
    // The fixed height comes before the caller's modifier, so the caller supplies only the width,
    // through a Row weight or a fixed width. The background comes last, so it fills the final size
    // with rounded ends.
    Box(
        modifier = Modifier
            .height(defaultViewPaddingHalved)
            .then(modifier)
            .background(color, RoundedCornerShape(12.dp))
    )
}

@Composable
fun LegendMapLayerItem(
    icon: Int,
    title: String,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(defaultViewPadding),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // icon is passed to painterResource as a drawable resource id. The content description is
        // "Layer" for every item, whatever the title is.
        Image(
            painterResource(icon),
            contentDescription = "Layer",

            modifier = Modifier.size(24.dp)
        )
        Spacer(Modifier.size(defaultViewPadding))

        Text(
            title,
            color = MaterialTheme.colors.onBackground,
            style = MaterialTheme.typography.body2,
        )
    }
}

/**
 * A traffic speed band of the legend: a short line in [strokeColor] beside its [title].
 */
@Composable
fun LegendTrafficItem(
    strokeColor: Color,
    title: String,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(defaultViewPadding),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A fixed 24dp width matches the circle and image markers in the other rows, so the labels
        // line up across the legend.
        TrafficSpeedIndicator(strokeColor, Modifier.width(24.dp))
        Spacer(Modifier.size(defaultViewPadding))
        Text(
            title,
            color = MaterialTheme.colors.onBackground,
            style = MaterialTheme.typography.body2,
        )
    }
}
