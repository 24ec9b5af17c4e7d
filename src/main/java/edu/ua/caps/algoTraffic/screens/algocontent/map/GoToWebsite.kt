/*
 * Opens a website outside the app by handing the context and address to OutOfAppNavigation.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.map

import android.content.Context

import edu.ua.caps.algoTraffic.navigation.OutOfAppNavigation

suspend fun goToWebsite(context: Context, website: String) {
    OutOfAppNavigation.goToWebsite(context, website)
}
