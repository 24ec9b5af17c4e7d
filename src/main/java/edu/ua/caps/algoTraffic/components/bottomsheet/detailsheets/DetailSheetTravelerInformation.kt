/*
 * Shows a bottom-sheet detail view for a traveler information system: a header with the state
 * marker icon, name and state, then an optional description and optional links to a website and a
 * Play Store page. The system's fields are copied into remembered state inside a LaunchedEffect.
 * The first composition therefore draws with all values null and recomposes once they are set.
 * Each optional row appears only when its value is non-null. Link rows go through HighlightedText,
 * whose click launches a coroutine that hands the URL to OutOfAppNavigation.
 */
package edu.ua.caps.algoTraffic.components.bottomsheet.detailsheets

import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontWeight
import edu.ua.caps.algoTraffic.models.local.MapLayer
import edu.ua.caps.algoTraffic.models.traffic.ATTravelerInformationSystem
import edu.ua.caps.algoTraffic.navigation.OutOfAppNavigation
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPadding
import kotlinx.coroutines.launch

@Composable
fun DetailSheetTravelerInformation(
    mapLayer: MapLayer,
    travelerInformationSystem: ATTravelerInformationSystem,
    onClosedListener: () -> Unit
) {
    // Each field starts as null and is filled by the effect below; until then the header gets a
    // null icon, title and subtitle, and none of the optional rows show.
    val title = remember { mutableStateOf<String?>(null) }
    val subTitle = remember { mutableStateOf<String?>(null) }
    val stateMarkerUrl = remember { mutableStateOf<String?>(null) }
    val description = remember { mutableStateOf<String?>(null) }
    val websiteUrl = remember { mutableStateOf<String?>(null) }
    val playStoreUrl = remember { mutableStateOf<String?>(null) }

    // Keyed on the system, so passing a different system reruns the copy, while recompositions
    // with the same key leave the values as they are.
    LaunchedEffect(travelerInformationSystem) {
        title.value = travelerInformationSystem.systemName
        subTitle.value = travelerInformationSystem.state
        description.value = travelerInformationSystem.description
        // Looks up the "png" entry of the marker icon map; stays null if the map is null or has no
        // such key.
        stateMarkerUrl.value = travelerInformationSystem.markerIcons?.get("png")
        websiteUrl.value = travelerInformationSystem.webAppUrl
        playStoreUrl.value = travelerInformationSystem.playStoreUrl
    }

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Lazy column to hold all our details
        LazyColumn(
            modifier = Modifier.fillMaxWidth()
        ) {
            // Main reference
            item {
                // Main Header information
                DetailSheetBaseHeader(
                    iconUrl = stateMarkerUrl.value,
                    title = title.value,
                    subtitle = subTitle.value,
                    onCloseListener = { onClosedListener() },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(defaultViewPadding)
                )
                ItemSpacer(1f)
                // Description
                if (description.value != null) {
                    // The description is padded only horizontally and colored with the theme's
                    // onBackground color.
                    Text(
                        text = description.value ?: "",
                        modifier = Modifier.padding(horizontal = defaultViewPadding),
                        color = MaterialTheme.colors.onBackground
                    )
                    ItemSpacer()
                }
                // Website landing
                if (websiteUrl.value != null) {
                    // The Box spans the padded width so that Alignment.Center on the link centers
                    // it horizontally.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = defaultViewPadding)
                    ) {
                        // The link takes the map layer's color, so its highlight matches that
                        // layer.
                        GoToWebsite(
                            mapLayer.color,
                            websiteUrl.value,
                            Modifier.align(Alignment.Center)
                        )
                    }
                    ItemSpacer()
                }
                // Play Store download
                if (playStoreUrl.value != null) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = defaultViewPadding)
                    ) {
                        GoToPlayStore(
                            mapLayer.color,
                            playStoreUrl.value,
                            Modifier.align(Alignment.Center)
                        )
                    }
                    ItemSpacer()
                }
            }
        }
    }
}

/**
 * Draws nothing when url is null. A click launches a coroutine in the composition's scope and
 * passes the current Context and the URL to OutOfAppNavigation.goToWebsite.
 */
@Composable
private fun GoToWebsite(color: Color, url: String?, modifier: Modifier = Modifier) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    if (url != null)
        HighlightedText("Go To Website", color, {
            scope.launch {
                OutOfAppNavigation.goToWebsite(context, url)
            }
        }, modifier)
}

/**
 * Works like GoToWebsite with a different label; the Play Store URL also goes to
 * OutOfAppNavigation.goToWebsite.
 */
@Composable
private fun GoToPlayStore(color: Color, url: String?, modifier: Modifier = Modifier) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    if (url != null)
        HighlightedText("Download App", color, {
            scope.launch {
                OutOfAppNavigation.goToWebsite(context, url)
            }
        }, modifier)
}

/**
 * Styles the whole label as one bold span in the given color. ClickableText reports the tapped
 * character offset, which is dropped, so a tap anywhere on the text runs onClick.
 */
@Composable
private fun HighlightedText(
    text: String,
    clickableTestColor: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val string = AnnotatedString(
        text, spanStyle = SpanStyle(
            color = clickableTestColor,
            fontWeight = FontWeight.Bold
        )
    )
    ClickableText(text = string, modifier = modifier, onClick = { onClick() })
}
