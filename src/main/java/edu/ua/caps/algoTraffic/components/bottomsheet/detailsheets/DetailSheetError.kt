/*
 * Shows an error view for a detail bottom sheet: a header with an error icon, a fixed title and a
 * close action, above a scrollable body holding the error message. The body text lives in
 * remembered state and is refreshed whenever errorText changes, falling back to a default message
 * when errorText is null.
 */
package edu.ua.caps.algoTraffic.components.bottomsheet.detailsheets

import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import edu.ua.caps.algoTraffic.R
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPadding
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPaddingHalved

@Composable
fun DetailSheetError(
    errorText: String? = null,
    onClosedListener: () -> Unit
) {

    // The title, subtitle and icon are held in state but never reassigned here, so they stay
    // fixed; the subtitle is always null.
    val mainHeaderText = remember{mutableStateOf("There Was A Problem")}
    val subHeaderText = remember{mutableStateOf(null as String?)}
    val iconId = remember{mutableStateOf(R.drawable.ic_marker_error)}

    // Starts with the default message so the first frame has text before the effect below runs.
    val bodyText = remember {mutableStateOf(defaultErrorString)}

    // Keyed on errorText, so the body is updated again whenever the caller passes a different
    // value.
    LaunchedEffect(errorText) {
        bodyText.value = errorText ?: defaultErrorString
    }

    Column (
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        DetailSheetBaseHeader(
            icon = iconId.value,
            title = mainHeaderText.value,
            subtitle = subHeaderText.value,
            onCloseListener = onClosedListener,
            modifier = Modifier
                .fillMaxWidth()
                .padding(defaultViewPadding)
        )

        LazyColumn(
            modifier = Modifier.fillMaxWidth()
        ) {
            // The single item puts half the default padding above the message and twice the
            // default padding below it.
            item {
                Spacer(
                    modifier = Modifier.size(defaultViewPaddingHalved)
                )
                Text(
                    text = bodyText.value,
                    modifier = Modifier.padding(horizontal = defaultViewPadding),
                    color = MaterialTheme.colors.onBackground
                )

                Spacer(
                    modifier = Modifier.size(defaultViewPadding * 2)
                )
            }
        }
    }

}

/**
 * Used both as the initial body text and whenever errorText is null.
 */
private const val defaultErrorString = "Please try viewing this item again later."
