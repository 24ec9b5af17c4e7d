/*
 * Click handler that, when invoked, sends GoToAboutAlgo to the navigation callback it was given.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.more

import edu.ua.caps.algoTraffic.navigation.navgraphs.MoreContentNavAction

internal class AboutAlgoSectionalAboutAlgoClick(
    private val moreNavAction: (MoreContentNavAction) -> Unit
) : () -> Unit {
    override fun invoke() {
        moreNavAction.invoke(MoreContentNavAction.GoToAboutAlgo)
    }
}
