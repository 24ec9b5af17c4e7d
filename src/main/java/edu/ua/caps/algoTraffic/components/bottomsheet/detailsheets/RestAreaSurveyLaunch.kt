package edu.ua.caps.algoTraffic.components.bottomsheet.detailsheets

import android.content.Context

import edu.ua.caps.algoTraffic.navigation.OutOfAppNavigation

/***
 * Simple request to open a Rest Area Survey. Opens the given survey link as a website.
 */
internal suspend fun restAreaSurveyLaunch(context: Context, restAreaLink: String) {
    // Suspends while OutOfAppNavigation.goToWebsite runs, so callers must launch this from a
    // coroutine.
    OutOfAppNavigation.goToWebsite(context, restAreaLink)
}
