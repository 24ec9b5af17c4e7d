/*
 * Shows a full-screen list of six external accounts, and tapping an entry opens its link through
 * OutOfAppNavigation. The composable reads all six links from string resources first. It then lays
 * out a top bar above a lazily composed column that holds one padded section card. Each row's
 * click lambda captures the current context and its own link string, and a divider separates
 * neighbouring rows. The back button hands control to the hosting activity.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.more.twitter

import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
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
 * The destination title can be null, so the top bar falls back to an empty string in that case.
 */
private val screenTitle = Destinations.AlgoContent.More.Twitter.title

@Composable
fun TwitterScreen() {
    // Read once during composition so that the click lambdas and the back handler can use it later
    // to reach the activity and start navigation.
    val context = LocalContext.current

    // Links are resolved here, in composable scope, because stringResource works only during
    // composition, while the click lambdas run later outside it.
    val twitterStatewideLink = stringResource(id = R.string.twitter_statewide_link)
    val twitterBirminghamLink = stringResource(id = R.string.twitter_birmingham_link)
    val twitterHuntsvilleLink = stringResource(id = R.string.twitter_huntsville_link)
    val twitterMobileLink = stringResource(id = R.string.twitter_mobile_link)
    val twitterMontgomeryLink = stringResource(id = R.string.twitter_montgomery_link)
    val twitterTuscaloosaLink = stringResource(id = R.string.twitter_tuscaloosa_link)

    // Fills the screen with the theme background so that the area below a short list follows the
    // theme.
    Box(
            Modifier
                    .fillMaxSize()
                    .background(MaterialTheme.colors.background)
    ) {

        Column {

            // findActivity may return null when the context does not lead back to an activity, and
            // then a back tap does nothing.
            DefaultTopAppBar(
                    title = screenTitle ?: "",
                    onBackClicked = { context.findActivity()?.onBackPressed() }
            )

            // The whole section is a single item, so the lazy column gives scrolling but composes
            // all six rows together.
            LazyColumn {
                item {
                    // Elevation is 4dp in dark theme and 0dp otherwise, so the card looks raised
                    // only on dark backgrounds.
                    AlgoListSectional(
                            topPadding = defaultViewPadding,
                            startPadding = defaultViewPadding,
                            endPadding = defaultViewPadding,
                            bottomPadding = defaultViewPadding,
                            elevation = if (isSystemInDarkTheme()) 4.dp else 0.dp
                    ) {

                        // add items to the list

                        ListSectionalTextAndSubtextItem(
                                title = stringResource(id = R.string.twitter_statewide_title),
                                subtext = "@example_account1",
                                action = { OutOfAppNavigation.goToWebsite(context, twitterStatewideLink) },
                                iconRes = R.drawable.ic_external_link
                        )

                        // Dividers go only between rows, so six items get five dividers and none
                        // follows the last row.
                        DefaultDivider()

                        ListSectionalTextAndSubtextItem(
                                title = stringResource(id = R.string.twitter_birmingham_title),
                                subtext = "@example_account2",
                                action = { OutOfAppNavigation.goToWebsite(context, twitterBirminghamLink) },
                                iconRes = R.drawable.ic_external_link
                        )

                        DefaultDivider()

                        ListSectionalTextAndSubtextItem(
                                title = stringResource(id = R.string.twitter_huntsville_title),
                                subtext = "@example_account3",
                                action = { OutOfAppNavigation.goToWebsite(context, twitterHuntsvilleLink) },
                                iconRes = R.drawable.ic_external_link
                        )

                        DefaultDivider()

                        ListSectionalTextAndSubtextItem(
                                title = stringResource(id = R.string.twitter_mobile_title),
                                subtext = "@example_account4",
                                action = { OutOfAppNavigation.goToWebsite(context, twitterMobileLink) },
                                iconRes = R.drawable.ic_external_link
                        )

                        DefaultDivider()

                        ListSectionalTextAndSubtextItem(
                                title = stringResource(id = R.string.twitter_montgomery_title),
                                subtext = "@example_account5",
                                action = { OutOfAppNavigation.goToWebsite(context, twitterMontgomeryLink) },
                                iconRes = R.drawable.ic_external_link
                        )

                        DefaultDivider()

                        // This is the last entry. To add an account, read its link resource at the
                        // top, then add a divider and another item after this one.
                        ListSectionalTextAndSubtextItem(
                                title = stringResource(id = R.string.twitter_tuscaloosa_title),
                                subtext = "@example_account6",
                                action = { OutOfAppNavigation.goToWebsite(context, twitterTuscaloosaLink) },
                                iconRes = R.drawable.ic_external_link
                        )

                    }
                }
            }

        }

    }
}
