/*
 * Column content with two survey menu items and a divider between them. Each item shows an
 * external-link icon and, on click, passes its survey link from string resources to
 * OutOfAppNavigation.goToWebsite.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.more

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import edu.ua.caps.algoTraffic.R
import edu.ua.caps.algoTraffic.components.divider.DefaultDivider
import edu.ua.caps.algoTraffic.components.listsectional.items.ListSectionalDefaultMenuItem
import edu.ua.caps.algoTraffic.navigation.OutOfAppNavigation

/**
 * The links and context are read here, in the composable body, because stringResource and
 * LocalContext.current cannot be called inside the onClick callbacks, which are not composable.
 */
val MoreScreenLambda2: @Composable ColumnScope.() -> Unit = {
    val asapSurveyLink = stringResource(R.string.asap_survey_link)
    val restAreaSurveyLink = stringResource(R.string.rest_area_survey_link)
    val context = LocalContext.current

    ListSectionalDefaultMenuItem(
        "ASAP Survey",
        onClick = {
            OutOfAppNavigation.goToWebsite(context, asapSurveyLink)
        },
        R.drawable.ic_external_link
    )

    DefaultDivider()

    ListSectionalDefaultMenuItem(
        "Rest Area Survey",
        onClick = {
            OutOfAppNavigation.goToWebsite(context, restAreaSurveyLink)
        },
        R.drawable.ic_external_link
    )
}
