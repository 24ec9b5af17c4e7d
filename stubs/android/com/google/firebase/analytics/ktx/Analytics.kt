/*
 * STAND-IN for Firebase Analytics' Kotlin extension (com.google.firebase:firebase-analytics-ktx, not
 * served by any registry). Only the member the app calls.
 */
package com.google.firebase.analytics.ktx

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase

private val instance = FirebaseAnalytics()

/** The one analytics instance of the process. */
val Firebase.analytics: FirebaseAnalytics
    get() = instance
