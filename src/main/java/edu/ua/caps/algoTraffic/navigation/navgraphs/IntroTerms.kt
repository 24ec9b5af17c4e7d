package edu.ua.caps.algoTraffic.navigation.navgraphs

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import edu.ua.caps.algoTraffic.screens.intro.screens.IntroTermsScreen

/**
 * The Terms & Conditions screen of the App Intro.
 */
@Composable
fun AnimatedVisibilityScope.IntroTerms(
    entry: NavBackStackEntry
) {

    // The entry is not read; this intro page takes no navigation arguments.
    IntroTermsScreen()

}
