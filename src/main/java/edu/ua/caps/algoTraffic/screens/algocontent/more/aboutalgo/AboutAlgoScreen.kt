/*
 * Builds the about screen. It is a full-size box holding a top app bar and a scrolling list. The
 * list shows a disclaimer and three titled sections. Two of the sections show a logo and title
 * that open a website link through OutOfAppNavigation, and the last section shows a version
 * string. All visible text comes from string resources, except the version literal and the title
 * taken from the navigation destination.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.more.aboutalgo

import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import edu.ua.caps.algoTraffic.R
import edu.ua.caps.algoTraffic.components.listsectional.AlgoListSectional
import edu.ua.caps.algoTraffic.components.listsectional.items.ListSectionalDefaultMenuItem
import edu.ua.caps.algoTraffic.components.listsectional.items.ListSectionalImageAndTextItem
import edu.ua.caps.algoTraffic.components.topappbar.DefaultTopAppBar
import edu.ua.caps.algoTraffic.navigation.OutOfAppNavigation
import edu.ua.caps.algoTraffic.navigation.navdestinations.Destinations
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPadding
import edu.ua.caps.algoTraffic.utilities.findActivity

/**
 * Read once from the destination object when the file is loaded; it can be null, which is why the
 * app bar falls back to an empty string.
 */
private val screenTitle = Destinations.AlgoContent.More.AboutAlgo.title

@Composable
fun AboutAlgoScreen() {

    // The version is a fixed literal held in remembered state, and nothing on this screen assigns
    // it, so the version row always shows that literal.
    val versionName by remember {
        mutableStateOf("3.0.0")
    }

    val context = LocalContext.current
    // Both links are resolved here because stringResource is composable and cannot be called
    // inside the non-composable click lambdas below, which capture these values instead.
    val capsLink = stringResource(R.string.center_for_advanced_public_safety_link)
    val alDOTLink = stringResource(R.string.alabama_department_of_transportation_link)

    Box(modifier = Modifier
        .fillMaxSize()
        .background(MaterialTheme.colors.background)) {
        Column {
            DefaultTopAppBar(screenTitle ?: "") {
                // findActivity can return null when the context does not lead to an activity, and
                // then the back action does nothing.
                context.findActivity()?.onBackPressed()
            }

            LazyColumn {
                // Every row sits inside a single item, so the LazyColumn treats the whole page as
                // one scrollable block rather than composing rows lazily.
                item {

                    // The bottom padding is zero because the next section's top padding supplies
                    // the gap, so the spacing is not doubled.
                    Text(
                        text = stringResource(R.string.about_algo_disclaimer),
                        modifier = Modifier.padding(
                            start = defaultViewPadding,
                            top = defaultViewPadding,
                            end = defaultViewPadding,
                            bottom = 0.dp
                        ), style = MaterialTheme.typography.caption
                    )

                    // Elevation is 4.dp only when the system dark theme is on and 0.dp otherwise,
                    // and every section uses the same rule.
                    AlgoListSectional(
                        title = stringResource(R.string.developed_by_header),
                        endPadding = defaultViewPadding,
                        topPadding = defaultViewPadding,
                        startPadding = defaultViewPadding,
                        bottomPadding = 0.dp,
                        elevation = if (isSystemInDarkTheme()) 4.dp else 0.dp,
                    ) {
                        // The same title resource fills both the first and third arguments, and
                        // the trailing external-link icon marks that tapping leaves the app.
                        ListSectionalImageAndTextItem(
                            stringResource(R.string.center_for_advanced_public_safety_title),
                            R.drawable.caps,
                            stringResource(R.string.center_for_advanced_public_safety_title),
                            clickListener = {
                                OutOfAppNavigation.goToWebsite(
                                    context,
                                    capsLink
                                )
                            },
                            R.drawable.ic_external_link
                        )
                    }

                    AlgoListSectional(
                        title = stringResource(R.string.copyright_header),
                        endPadding = defaultViewPadding,
                        topPadding = defaultViewPadding,
                        startPadding = defaultViewPadding,
                        bottomPadding = 0.dp,
                        elevation = if (isSystemInDarkTheme()) 4.dp else 0.dp,
                    ) {
                        ListSectionalImageAndTextItem(
                            stringResource(R.string.yearly_department_of_transportation_title),
                            R.drawable.aldot_logo,
                            stringResource(R.string.yearly_department_of_transportation_title),
                            clickListener = {
                                OutOfAppNavigation.goToWebsite(
                                    context,
                                    alDOTLink
                                )
                            },
                            R.drawable.ic_external_link
                        )
                    }

                    // This is the only section with a bottom padding, so the list ends with a gap
                    // while the earlier sections rely on the next section's top padding.
                    AlgoListSectional(
                        title = stringResource(R.string.version_header),
                        endPadding = defaultViewPadding,
                        topPadding = defaultViewPadding,
                        startPadding = defaultViewPadding,
                        bottomPadding = defaultViewPadding,
                        elevation = if (isSystemInDarkTheme()) 4.dp else 0.dp,
                    ) {
                        ListSectionalDefaultMenuItem(itemText = versionName)
                    }
                }
            }
        }
    }
}
