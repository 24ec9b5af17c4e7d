/*
 * STAND-IN for Firebase Analytics (com.google.firebase:firebase-analytics): an analytics service that
 * can't run here. The app only takes the instance, so it records and sends nothing.
 */
package com.google.firebase.analytics

/** The app's analytics instance; it takes no events in this stand-in. */
class FirebaseAnalytics internal constructor()
