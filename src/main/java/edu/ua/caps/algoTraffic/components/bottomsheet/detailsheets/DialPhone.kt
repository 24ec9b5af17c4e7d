package edu.ua.caps.algoTraffic.components.bottomsheet.detailsheets

import android.content.Context

import edu.ua.caps.algoTraffic.navigation.OutOfAppNavigation

/**
 * Dial a phone with the given phone number
 *
 * @param context Context handed to the out-of-app navigation.
 * @param phoneNumber Phone number to dial
 */
suspend fun dialPhone(context: Context, phoneNumber: String) {
    // This suspends until goToPhone returns.
    OutOfAppNavigation.goToPhone(context, phoneNumber)
}
