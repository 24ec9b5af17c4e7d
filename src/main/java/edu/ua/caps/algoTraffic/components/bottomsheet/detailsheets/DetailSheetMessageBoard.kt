package edu.ua.caps.algoTraffic.components.bottomsheet.detailsheets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import edu.ua.caps.algoTraffic.components.messageboards.PagedMessageBoard
import edu.ua.caps.algoTraffic.models.local.MapLayer
import edu.ua.caps.algoTraffic.models.traffic.ATMessageSign
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPadding

/**
 * Message Board specific details page. Formats a [PagedMessageBoard] to receive a list of messages to display on the sheet.
 *
 * @param mapLayer Layer used to resolve the header's marker image.
 * @param sign [ATMessageSign] to view.
 * @param onClosedListener Event emitted when user has clicked the close button on the sheet.
 */
@Composable
fun DetailSheetMessageBoard(
    mapLayer: MapLayer,
    sign: ATMessageSign?,
    onClosedListener: () -> Unit
) {
    // Keying on sign discards the column's remembered state whenever a different sign is shown, so
    // paging or scroll from the previous sign does not carry over.
    key(sign) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // A null sign still renders the header, with null title and subtitle.
            DetailSheetBaseHeader(
                icon = mapLayer.markerImage(sign),
                title = sign?.getTitle(),
                subtitle = sign?.getSubtitle(),
                onCloseListener = { onClosedListener() },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(defaultViewPadding),
            )

            LazyColumn(
                modifier = Modifier.fillMaxWidth()
            ) {
                // The whole board sits in one lazy item so it scrolls beneath the fixed header.
                item {
                    PagedMessageBoard(sign)
                }
            }
        }
    }
}
