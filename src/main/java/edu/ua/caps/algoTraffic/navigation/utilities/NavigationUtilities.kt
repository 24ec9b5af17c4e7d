package edu.ua.caps.algoTraffic.navigation.utilities

import android.net.Uri

import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController

import com.google.gson.Gson

// The route is the class name of T followed by the URI-encoded JSON of the object
inline fun <reified T> NavController.navigateWithObjectArgument(objectToParcelize: T) {
    // Uri.encode stops slashes in the JSON from splitting the route.
    val objectToPassDown = Uri.encode(Gson().toJson(objectToParcelize))
    navigate("${T::class.java.name}/$objectToPassDown")
}

inline fun <reified T> NavBackStackEntry.argumentToObject(key: String): T? =
    try {
        Gson().fromJson(
            arguments?.getString(key),
            T::class.java
        )
    } catch (e: Exception) {
        // Malformed JSON yields null rather than throwing.
        null
    }
