/*
 * Navigation destination that shows the external links screen; its AnimatedVisibilityScope
 * receiver lets an animated navigation graph content block call it.
 */
package edu.ua.caps.algoTraffic.navigation.navgraphs

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import edu.ua.caps.algoTraffic.screens.algocontent.more.externallinks.ExternalLinksScreen

@Composable
fun AnimatedVisibilityScope.AlgoContentExternalLinks(
    entry: NavBackStackEntry
) {

    ExternalLinksScreen()

}
