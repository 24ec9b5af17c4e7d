/*
 * Renders a full-screen list of reference documents built from three parallel string-array
 * resources, which hold a title, a subtitle and a URL for each entry. The arrays are read and
 * checked for equal length before anything is drawn, because each row indexes all three by the
 * same position. Tapping a row opens its URL outside the app, and the top bar's back action is
 * forwarded to the hosting Activity.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.more.documents

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import edu.ua.caps.algoTraffic.R
import edu.ua.caps.algoTraffic.components.divider.DefaultDivider
import edu.ua.caps.algoTraffic.components.listsectional.AlgoListSectional
import edu.ua.caps.algoTraffic.components.listsectional.items.ListSectionalTextAndSubtextItem
import edu.ua.caps.algoTraffic.components.topappbar.DefaultTopAppBar
import edu.ua.caps.algoTraffic.navigation.OutOfAppNavigation
import edu.ua.caps.algoTraffic.navigation.navdestinations.Destinations
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPadding
import edu.ua.caps.algoTraffic.utilities.findActivity

/**
 * A screen that contains a list of documents that may be referenced in the app.
 */

private val screenTitle = Destinations.AlgoContent.More.Documents.title

@Composable
fun DocumentsScreen() {
    // Read here in composable scope so the click lambdas below, which run later outside
    // composition, can still reach the context.
    val context = LocalContext.current

    // Body copy texts
    val textArray = stringArrayResource(id = R.array.documents_main_text_array)
    val subTextArray = stringArrayResource(id = R.array.documents_sub_text_array)

    // URLs
    val urlArray = stringArrayResource(id = R.array.documents_links_array)

    // For example, 3 titles, 3 subtitles and 2 URLs throw here, instead of failing with an index
    // error only when the third row is tapped.
    if (textArray.size != subTextArray.size || textArray.size != urlArray.size) {
        // Bomb out if we think there are discrepancies
        throw IllegalStateException(stringResource(id = R.string.invalid_count_exception))
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colors.background)
    ) {
        // Screen interior
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Back navigation is handled at Activity level
            DefaultTopAppBar(title = screenTitle ?: "") {
                // The result is nullable, so the safe call below makes the back button do nothing
                // when no Activity is found.
                val activity: Activity? = context.findActivity()
                activity?.onBackPressed()
            }

            LazyColumn {
                // All rows share this single lazy item, so the section is composed as one block
                // rather than row by row.
                item {
                    // The card gets 4.dp elevation only in dark theme.
                    AlgoListSectional(
                        title = null,
                        topPadding = defaultViewPadding,
                        startPadding = defaultViewPadding,
                        endPadding = defaultViewPadding,
                        bottomPadding = 0.dp,
                        elevation = if (isSystemInDarkTheme()) 4.dp else 0.dp
                    ) {
                        // Empty arrays pass the size check and yield an empty section.
                        textArray.onEachIndexed { index, title ->
                            ListSectionalTextAndSubtextItem(
                                title = title,
                                subtext = subTextArray[index],
                                action = {
                                    // Launch page with URL
                                    OutOfAppNavigation.goToWebsite(context, urlArray[index])
                                },
                                iconRes = R.drawable.ic_download_24
                            )

                            // Dividers go only between rows: with 3 entries, indices 0 and 1 get
                            // one and index 2 does not.
                            if (index != (textArray.size - 1)) {
                                DefaultDivider()
                            }
                        }
                    }
                }
            }
        }
    }
}
