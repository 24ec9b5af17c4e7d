/*
 * Click handler that forwards GoToIntro to the supplied navigation callback whenever it is
 * invoked.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.more

import edu.ua.caps.algoTraffic.navigation.navgraphs.MoreContentNavAction

internal class HelpSectionalIntroClick(private val moreNavAction: (MoreContentNavAction) -> Unit) :
    () -> Unit {
    override fun invoke() {
        moreNavAction.invoke(MoreContentNavAction.GoToIntro)
    }
}
