/*
 * Renders one intro page that explains the map. It is a full-size, padded LazyColumn holding a
 * fixed title, then the introPage4TextHeader and introPage4TextRegular texts, styled h1, h2 and
 * body1 from the Material theme so they step down in size.
 */
package edu.ua.caps.algoTraffic.screens.intro.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPadding
import edu.ua.caps.algoTraffic.utilities.introPage4TextHeader
import edu.ua.caps.algoTraffic.utilities.introPage4TextRegular

/**
 * This is a simple screen shown on the first use of the app that describes what is on the map.
 */
@Composable
fun IntroMapScreen() = LazyColumn(
    modifier = Modifier
        .fillMaxSize()
        .padding(defaultViewPadding)
){
    // All content sits in one lazy item, so the column scrolls it as a single block instead of
    // composing pieces on demand.
    item {
        Text(
            text = "The Map What It Do",
            style = MaterialTheme.typography.h1
        )

        // Gaps reuse defaultViewPadding, so they match the padding around the column.
        Spacer(modifier = Modifier.height(defaultViewPadding))

        Text(
            text = introPage4TextHeader,
            style = MaterialTheme.typography.h2
        )

        Spacer(modifier = Modifier.height(defaultViewPadding))

        Text(
            text = introPage4TextRegular,
            style = MaterialTheme.typography.body1
        )
    }
}
