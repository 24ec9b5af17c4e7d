/*
 * Wraps a navigation callback as a no-argument click handler that sends the GoToExternalLinks
 * action.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.more

import edu.ua.caps.algoTraffic.navigation.navgraphs.MoreContentNavAction

internal class GoToExternalLinksClick(private val moreNavAction: (MoreContentNavAction) -> Unit) : () -> Unit {
    override fun invoke() {
        moreNavAction(MoreContentNavAction.GoToExternalLinks)
    }
}
