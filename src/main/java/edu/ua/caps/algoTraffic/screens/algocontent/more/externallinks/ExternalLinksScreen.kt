/*
 * Shows a full-screen list of five external website entries below a top app bar with a back
 * action. Each link string is read from resources during composition and captured by its row's
 * click lambda, which passes it with the current Context to OutOfAppNavigation.goToWebsite. All
 * rows sit in one AlgoListSectional card, separated by dividers, inside a single LazyColumn item.
 * The back action goes to the hosting activity that is found from the context.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.more.externallinks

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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import edu.ua.caps.algoTraffic.R
import edu.ua.caps.algoTraffic.components.divider.DefaultDivider
import edu.ua.caps.algoTraffic.components.listsectional.AlgoListSectional
import edu.ua.caps.algoTraffic.components.listsectional.items.ListSectionalDefaultMenuItem
import edu.ua.caps.algoTraffic.components.topappbar.DefaultTopAppBar
import edu.ua.caps.algoTraffic.navigation.OutOfAppNavigation
import edu.ua.caps.algoTraffic.navigation.navdestinations.Destinations
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPadding
import edu.ua.caps.algoTraffic.utilities.findActivity

/**
 * Read once when the file is first loaded, and it may be null, so the app bar below supplies an
 * empty-string fallback.
 */
private val screenTitle = Destinations.AlgoContent.More.ExternalLinks.title

@Composable
fun ExternalLinksScreen() {
    // Taken during composition because the click lambdas run later, outside composition, where
    // LocalContext cannot be read; the same context serves both back navigation and website
    // launches.
    val context = LocalContext.current
    // stringResource is composable and cannot be called inside the non-composable onClick lambdas,
    // so every link is resolved here and captured by the lambda that needs it.
    val alDOTLink = stringResource(R.string.alabama_department_of_transportation_link)
    val alabamaLawEnforcementAgencyLink =
        stringResource(R.string.alabama_law_enforcement_agency_link)
    val alabamaEmergencyManagementAgencyLink =
        stringResource(R.string.alabama_emergency_management_agency_link)
    val federalMotorCarrierSafetyAdminLink =
        stringResource(R.string.federal_motor_carrier_safety_admin_link)
    val glanceTravelSafelyAppLink =
        stringResource(R.string.travel_safely_link)

    // Fills the screen and paints the theme background so the area below a short list is not left
    // transparent.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colors.background),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // If findActivity returns null, the safe call makes a back click do nothing.
            DefaultTopAppBar(
                title = screenTitle ?: "",
                onBackClicked = { context.findActivity()?.onBackPressed() }
            )

            // The whole card is a single item, so its five rows are composed together rather than
            // one by one as they scroll into view.
            LazyColumn {
                item {
                    // Elevation is 4dp in dark theme and 0dp in light theme, and the same
                    // defaultViewPadding is used on all four sides.
                    AlgoListSectional(
                        null,
                        startPadding = defaultViewPadding,
                        endPadding = defaultViewPadding,
                        topPadding = defaultViewPadding,
                        bottomPadding = defaultViewPadding,
                        elevation = if (isSystemInDarkTheme()) 4.dp else 0.dp
                    ) {
                        // Each row pairs a title resource with the matching link captured above
                        // and shows the external-link icon as its clickable icon.
                        ListSectionalDefaultMenuItem(
                            itemText = stringResource(R.string.alabama_department_of_transportation_title),
                            onClick = { OutOfAppNavigation.goToWebsite(context, alDOTLink) },
                            clickableIconResource = R.drawable.ic_external_link,
                        )
                        // A divider follows each row except the last, which gives four dividers
                        // for five rows.
                        DefaultDivider()

                        ListSectionalDefaultMenuItem(
                            itemText = stringResource(R.string.alabama_law_enforcement_agency_title),
                            onClick = {
                                OutOfAppNavigation.goToWebsite(
                                    context,
                                    alabamaLawEnforcementAgencyLink
                                )
                            },
                            clickableIconResource = R.drawable.ic_external_link,
                        )
                        DefaultDivider()

                        ListSectionalDefaultMenuItem(
                            itemText = stringResource(R.string.alabama_emergency_management_agency_title),
                            onClick = {
                                OutOfAppNavigation.goToWebsite(
                                    context,
                                    alabamaEmergencyManagementAgencyLink
                                )
                            },
                            clickableIconResource = R.drawable.ic_external_link,
                        )
                        DefaultDivider()

                        ListSectionalDefaultMenuItem(
                            itemText = stringResource(R.string.federal_motor_carrier_safety_admin_title),
                            onClick = {
                                OutOfAppNavigation.goToWebsite(
                                    context,
                                    federalMotorCarrierSafetyAdminLink
                                )
                            },
                            clickableIconResource = R.drawable.ic_external_link,
                        )
                        DefaultDivider()

                        // This is the last row, so no divider follows it and the card ends right
                        // after it.
                        ListSectionalDefaultMenuItem(
                            itemText = stringResource(R.string.travel_safely_title),
                            onClick = {
                                OutOfAppNavigation.goToWebsite(
                                    context,
                                    glanceTravelSafelyAppLink
                                )
                            },
                            clickableIconResource = R.drawable.ic_external_link,
                        )
                    }
                }
            }
        }
    }
}
