/*
 * Terms of use destination that renders the shared terms-and-policy section. It uses a fixed
 * header and text read from the terms_of_use string resource.
 */
package edu.ua.caps.algoTraffic.navigation.navgraphs

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.navigation.NavBackStackEntry
import edu.ua.caps.algoTraffic.R
import edu.ua.caps.algoTraffic.screens.algocontent.more.aboutalgo.TermsAndPolicySection

@Composable
fun AnimatedVisibilityScope.AlgoContentTermsOfUse(
    entry: NavBackStackEntry
) {

    // stringResource reads during composition and follows the current configuration. The plain
    // string is wrapped because the section's content parameter takes an AnnotatedString.
    TermsAndPolicySection(
        headerText = "Terms of Use",
        contentText = AnnotatedString(stringResource(id = R.string.terms_of_use)),
        modifier = Modifier.fillMaxSize()
    )

}
