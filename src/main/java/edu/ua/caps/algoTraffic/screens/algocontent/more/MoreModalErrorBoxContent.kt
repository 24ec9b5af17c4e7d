/*
 * Renders a fixed error message for a More screen modal, with the text padded and centered inside
 * a full-width box.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.more

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPadding

@Composable
fun MoreModalErrorBoxContent() {
    // The box fills the width so that Alignment.Center puts the text in the horizontal middle of
    // the modal rather than at its start edge.
    Box(modifier = Modifier.fillMaxWidth()) {
        Text(
            text = "There was a problem... please try again.",
            modifier = Modifier
                .padding(defaultViewPadding)
                .align(Alignment.Center)
        )
    }
}
