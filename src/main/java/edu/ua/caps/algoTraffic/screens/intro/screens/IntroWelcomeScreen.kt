/*
 * Renders the opening intro page that greets the user. It is a full-size, padded LazyColumn
 * holding a fixed title, then the introPage1TextHeader and introPage1TextRegular texts in the
 * theme's h1, h2 and body1 styles.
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
import edu.ua.caps.algoTraffic.utilities.introPage1TextHeader
import edu.ua.caps.algoTraffic.utilities.introPage1TextRegular

/**
 * This is the beginning app page. It is meant to greet the user with a description of the app.
 */
@Composable
fun IntroWelcomeScreen() = LazyColumn(
    modifier = Modifier
        .fillMaxSize()
        .padding(defaultViewPadding)
){
    // A single lazy item holds all three texts, so the column scrolls them as one block.
    item {
        Text(
            text = "Welcome What is this",
            style = MaterialTheme.typography.h1
        )

        // The spacers reuse defaultViewPadding, so the gaps between texts equal the padding around
        // the column.
        Spacer(modifier = Modifier.height(defaultViewPadding))

        Text(
            text = introPage1TextHeader,
            style = MaterialTheme.typography.h2
        )

        Spacer(modifier = Modifier.height(defaultViewPadding))

        Text(
            text = introPage1TextRegular,
            style = MaterialTheme.typography.body1
        )
    }
}
