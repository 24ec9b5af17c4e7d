/*
 * Renders only an empty square box, 10 dp on each side, with no content, state or callbacks.
 */
package edu.ua.caps.algoTraffic.components.bottomsheet.detailsheets

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun DetailSheetEmpty() {
    Box(
        modifier = Modifier
            .size(size = 10.dp)
    )
}
