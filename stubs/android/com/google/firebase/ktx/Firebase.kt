/*
 * STAND-IN for Firebase's Kotlin entry point (com.google.firebase:firebase-common-ktx): an analytics
 * service that can't run here without a configured FirebaseApp. Only the member the app calls.
 */
package com.google.firebase.ktx

/** The receiver of the Firebase service extensions, such as Firebase.analytics. */
object Firebase
