/*
 * A closed set of parcelable singleton navigation actions. Because the class is sealed, a when
 * over it can cover every case without an else branch. @Parcelize lets each object be written into
 * a Bundle or saved state.
 */
package edu.ua.caps.algoTraffic.navigation.navgraphs

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

sealed class MoreContentNavAction : Parcelable {
    @Parcelize
    object GoToDocuments : MoreContentNavAction()

    @Parcelize
    object GoToExternalLinks : MoreContentNavAction()

    @Parcelize
    object GoToIntro : MoreContentNavAction()

    @Parcelize
    object GoToAboutAlgo : MoreContentNavAction()

    @Parcelize
    object GoToPrivacyPolicy : MoreContentNavAction()

    @Parcelize
    object GoToSponsors : MoreContentNavAction()

    @Parcelize
    object GoToTermsOfUse : MoreContentNavAction()

    @Parcelize
    object GoToTwitter : MoreContentNavAction()
}
