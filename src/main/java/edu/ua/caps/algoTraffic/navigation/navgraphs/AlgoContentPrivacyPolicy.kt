/*
 * Privacy policy destination that renders the shared terms-and-policy section. It uses a fixed
 * header, the text held in stringPrivacyPolicy, and fills the available space.
 */
package edu.ua.caps.algoTraffic.navigation.navgraphs

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import edu.ua.caps.algoTraffic.screens.algocontent.more.aboutalgo.TermsAndPolicySection
import edu.ua.caps.algoTraffic.utilities.stringPrivacyPolicy

@Composable
fun AnimatedVisibilityScope.AlgoContentPrivacyPolicy(
    entry: NavBackStackEntry
) {

    // This is the same section composable that the terms-of-use destination uses; only the header
    // and the text source differ.
    TermsAndPolicySection(
        headerText = "Privacy Policy",
        contentText = stringPrivacyPolicy,
        modifier = Modifier.fillMaxSize()
    )

}
