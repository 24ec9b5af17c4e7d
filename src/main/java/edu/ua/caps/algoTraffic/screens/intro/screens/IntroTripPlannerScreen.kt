/*
 * Renders the trip-planning intro page as a full-size, padded LazyColumn holding a single item: a
 * fixed title, the introPage3TextHeader text, a first body text, the directions icon, a second
 * body text, and three example tag images. Text styles step down from h1 to h2 to body1 from the
 * Material theme, and each gap before the images is a Spacer of defaultViewPadding height.
 */
package edu.ua.caps.algoTraffic.screens.intro.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import edu.ua.caps.algoTraffic.R
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPadding
import edu.ua.caps.algoTraffic.utilities.introPage3TextHeader
import edu.ua.caps.algoTraffic.utilities.introPage3TextRegular0
import edu.ua.caps.algoTraffic.utilities.introPage3TextRegular1

/**
 * This is the intro app page. It is meant to show how to plan a trip to a user.
 */
@Composable
fun IntroTripPlannerScreen() = LazyColumn(
    modifier = Modifier
        .fillMaxSize()
        .padding(defaultViewPadding)
) {
    // Everything is one lazy item, so the images and text scroll together as one block.
    item {
        Text(
            text = "Plan a Trip What It Do",
            style = MaterialTheme.typography.h1
        )

        Spacer(modifier = Modifier.height(defaultViewPadding))

        Text(
            text = introPage3TextHeader,
            style = MaterialTheme.typography.h2
        )

        Spacer(modifier = Modifier.height(defaultViewPadding))

        Text(
            text = introPage3TextRegular0,
            style = MaterialTheme.typography.body1
        )

        Spacer(modifier = Modifier.height(defaultViewPadding))

        // Material Icon tints its painter with the current content color, so this drawable takes
        // on the theme's coloring, and accessibility services read its description.
        Icon(
            painter = painterResource(id = R.drawable.ic_directions_grey),
            contentDescription = stringResource(id = R.string.accessibility_direction_icon)
        )

        Spacer(modifier = Modifier.height(defaultViewPadding))

        Text(
            text = introPage3TextRegular1,
            style = MaterialTheme.typography.body1
        )

        Spacer(modifier = Modifier.height(defaultViewPadding))

        // Images draw their drawables untinted and have no spacers between them, so the origin,
        // transit and destination examples stack flush in that order, each with its own
        // accessibility description.
        Image(
            painter = painterResource(id = R.drawable.intro_example_origin_tag),
            contentDescription = stringResource(id = R.string.accessibility_explanation_origin_tag)
        )

        Image(
            painter = painterResource(id = R.drawable.intro_example_transit_tag),
            contentDescription = stringResource(id = R.string.accessibility_explanation_transit_tag)
        )

        Image(
            painter = painterResource(id = R.drawable.intro_example_destination_tag),
            contentDescription = stringResource(id = R.string.accessibility_explanation_destination_tag)
        )
    }
}
