/*
 * STAND-IN for the HERE SDK's duration (com.here.time), part of a map renderer that can't be had here.
 * Only the member the app calls.
 */
package com.here.time

class Duration private constructor(val seconds: Long) {
    companion object {
        fun ofSeconds(seconds: Long) = Duration(seconds)
    }
}
