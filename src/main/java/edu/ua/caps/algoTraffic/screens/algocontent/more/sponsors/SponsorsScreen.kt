/*
 * Shows a full-screen sponsors page: a top app bar with a back action sits above a scrolling list,
 * and the list holds one sectioned card with three sponsor entries, each showing a logo, a title
 * and an external-link icon. The three link strings are read during composition and captured by
 * click lambdas, which pass them with the context to OutOfAppNavigation.goToWebsite. Back
 * navigation goes through the Activity found from the composition's context.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.more.sponsors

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
import edu.ua.caps.algoTraffic.components.listsectional.items.ListSectionalImageAndTextItem
import edu.ua.caps.algoTraffic.components.topappbar.DefaultTopAppBar
import edu.ua.caps.algoTraffic.navigation.OutOfAppNavigation
import edu.ua.caps.algoTraffic.navigation.navdestinations.Destinations
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPadding
import edu.ua.caps.algoTraffic.utilities.findActivity

/**
 * Read once from the navigation destination when the file loads; it may be null, and the top bar
 * call below handles that.
 */
private val screenTitle = Destinations.AlgoContent.More.Sponsors.title

@Composable
fun SponsorsScreen(){
    // The back and link click lambdas capture this context, because they run outside composition
    // and cannot read LocalContext themselves.
    val context = LocalContext.current
    // The URLs are resolved here because stringResource is composable and cannot be called inside
    // the non-composable click lambdas below.
    val alDOTLink = stringResource(id = R.string.alabama_department_of_transportation_link)
    val alabamaLawEnforcementAgencyLink = stringResource(id = R.string.alabama_law_enforcement_agency_link)
    val federalMotorCarrierSafetyAdminLink = stringResource(id = R.string.federal_motor_carrier_safety_admin_link)
    // Fills the screen and paints the theme background behind the column.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colors.background)
    ) {


        Column(
            modifier = Modifier
        ) {
            // A null title falls back to an empty string, and if no Activity is found from the
            // context, the back click does nothing.
            DefaultTopAppBar(
                title = screenTitle ?: "",
                onBackClicked = {
                    context.findActivity()?.onBackPressed()
                }
                )

            // The whole card is a single lazy item, so it scrolls as one block rather than entry
            // by entry.
            LazyColumn {
                item {
                    // Uses the same default padding on all four sides; elevation is 4.dp in dark
                    // theme and 0.dp otherwise, so the card is raised only in dark mode.
                    AlgoListSectional(
                        startPadding = defaultViewPadding,
                        endPadding = defaultViewPadding,
                        topPadding = defaultViewPadding,
                        bottomPadding = defaultViewPadding,
                        elevation = if (isSystemInDarkTheme()) 4.dp else 0.dp,
                    ) {
                        // The title string also serves as the logo's content description, and each
                        // entry repeats this pattern.
                        ListSectionalImageAndTextItem(
                            text = stringResource(id = R.string.alabama_department_of_transportation_title),
                            imageResource = R.drawable.aldot_logo,
                            imageContentDescription = stringResource(id = R.string.alabama_department_of_transportation_title),
                            clickListener = { OutOfAppNavigation.goToWebsite(context = context, url = alDOTLink) },
                            clickableIconResource = R.drawable.ic_external_link,
                        )
                        // Dividers sit only between entries, with none after the last one.
                        DefaultDivider()

                        ListSectionalImageAndTextItem(
                            text = stringResource(id = R.string.alabama_law_enforcement_agency_title),
                            imageResource =  R.drawable.alea_logo,
                            imageContentDescription = stringResource(id = R.string.alabama_law_enforcement_agency_title),
                            clickListener = { OutOfAppNavigation.goToWebsite(context = context, url = alabamaLawEnforcementAgencyLink) },
                            clickableIconResource = R.drawable.ic_external_link
                        )
                        DefaultDivider()

                        ListSectionalImageAndTextItem(
                            text = stringResource(id = R.string.federal_motor_carrier_safety_admin_title),
                            imageResource = R.drawable.fmcsa_logo,
                            imageContentDescription = stringResource(id = R.string.federal_motor_carrier_safety_admin_title),
                            clickListener = { OutOfAppNavigation.goToWebsite(context = context, url = federalMotorCarrierSafetyAdminLink) },
                            clickableIconResource = R.drawable.ic_external_link
                        )

                    }
                }
            }


        }

    }
}
