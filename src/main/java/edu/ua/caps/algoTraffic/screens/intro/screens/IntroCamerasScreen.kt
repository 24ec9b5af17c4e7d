/*
 * Shows the cameras intro page as a full-size, padded lazy column that holds one item built from
 * IntroCamerasScreenItems.
 */
package edu.ua.caps.algoTraffic.screens.intro.screens

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPadding

@Composable
fun IntroCamerasScreen() {
    LazyColumn (
        modifier = Modifier
            .fillMaxSize()
            .padding(defaultViewPadding)
    ) {
        // The whole page content sits in this single item.
        item(content = IntroCamerasScreenItems.trafficCamerasItem)
    }
}
