/*
 * Click handler that forwards GoToPrivacyPolicy to the injected navigation callback on each
 * invocation, keeping no other state.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.more

import edu.ua.caps.algoTraffic.navigation.navgraphs.MoreContentNavAction

internal class AboutAlgoSectionalPrivacyPolicyClick(
    private val moreNavAction: (MoreContentNavAction) -> Unit
) : () -> Unit {
    override fun invoke() {
        moreNavAction.invoke(MoreContentNavAction.GoToPrivacyPolicy)
    }
}
