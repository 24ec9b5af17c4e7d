/*
 * Shows a bottom-sheet detail panel for a ferry landing: a header with icon, title and subtitle,
 * then a scrolling area with the estimated wait and one status line per ferry. DetailSheetFerries
 * copies the landing's fields into remembered state inside a LaunchedEffect keyed on the landing.
 * The first composition therefore renders with nulls and recomposes once the effect has run.
 * PartiallyHighlightedText draws each bold label followed by its plain value.
 */
package edu.ua.caps.algoTraffic.components.bottomsheet.detailsheets

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle

import edu.ua.caps.algoTraffic.models.ferry.ATFerry
import edu.ua.caps.algoTraffic.models.ferry.ATFerryLanding
import edu.ua.caps.algoTraffic.models.local.MapLayer
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPadding

@Composable
fun DetailSheetFerries(
    mapLayer: MapLayer,
    ferryLanding: ATFerryLanding,
    onClosedListener: () -> Unit
) {
    // Every state value starts null and is filled only by the effect below, so the header and rows
    // must accept null on the first frame.
    val title = remember {
        mutableStateOf<String?>(null)
    }

    val subtitle = remember {
        mutableStateOf<String?>(null)
    }

    val icon = remember {
        mutableStateOf<Int?>(null)
    }

    val wait = remember {
        mutableStateOf<String?>(null)
    }

    val ferries = remember {
        mutableStateOf<List<ATFerry>?>(null)
    }

    // Keyed only on ferryLanding, so a new landing re-runs the copy, but a change to mapLayer
    // alone does not refresh the icon.
    LaunchedEffect(ferryLanding) {
        title.value = ferryLanding.title
        subtitle.value = ferryLanding.subtitle
        icon.value = mapLayer.markerImage(ferryLanding)
        wait.value = ferryLanding.estimatedWaitTime
        // Null entries are dropped, and a null ferries list stays null, so the forEach below then
        // draws no rows.
        ferries.value = ferryLanding.ferries?.filterNotNull()
    }

    Column(
        modifier = Modifier.fillMaxWidth()
    ) {
        DetailSheetBaseHeader(
            icon = icon.value,
            title = title.value,
            subtitle = subtitle.value,
            onCloseListener = { onClosedListener() },
            modifier = Modifier
                .fillMaxWidth()
                .padding(defaultViewPadding)
        )

        ItemSpacer(1f)

        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
        ) {
            // All rows sit in a single item, so the LazyColumn composes them as one block rather
            // than one ferry at a time.
            item {
                if (wait.value != null) {
                    PartiallyHighlightedText(
                        highLightedText = "Wait Time: ",
                        normalText = wait.value,
                        modifier = Modifier
                            .padding(
                                horizontal = defaultViewPadding,
                            )
                    )

                    ItemSpacer()
                }

                ferries.value?.forEach { ferry ->
                    if (ferry.name != null && ferry.status != null) {
                        PartiallyHighlightedText(
                            highLightedText = ferry.name + ": ",
                            normalText = ferry.status?.title ?: "Unknown Service Status",
                            modifier = Modifier
                                .padding(
                                    horizontal = defaultViewPadding,
                                )
                        )
                        ItemSpacer()
                    }
                }
            }
        }
    }
}

@Composable
private fun PartiallyHighlightedText(
    highLightedText: String?,
    normalText: String?,
    modifier: Modifier = Modifier
) {
    // Draws nothing when either part is null, so a missing label or value yields an empty slot
    // rather than partial text.
    if (highLightedText != null && normalText != null) {
        val annotatedString = buildAnnotatedString {
            withStyle(
                style = SpanStyle(
                    color = MaterialTheme.colors.onBackground,
                    fontWeight = FontWeight.Bold
                )
            ) {
                append(highLightedText)
            }

            // The empty SpanStyle leaves the value in the Text's default style, in contrast to the
            // bold label.
            withStyle(
                style = SpanStyle()
            ) {
                append(normalText)
            }
        }

        Text(
            text = annotatedString,
            modifier = modifier
        )
    }
}
