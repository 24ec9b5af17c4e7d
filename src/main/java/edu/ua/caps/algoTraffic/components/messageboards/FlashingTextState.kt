/*
 * Drives a blink cycle for text through a Compose state flag: the UI reads isVisible, and two
 * Android countdown timers flip it. initiateFlashSequence cancels both timers and resumes the
 * phase that matches the current visibility. Each timer's onFinish then starts the other, so the
 * cycle repeats until stopFlashSequence cancels both. If either duration is missing or not
 * positive, the first finish leaves the text visible and stops.
 */
package edu.ua.caps.algoTraffic.components.messageboards

import android.os.CountDownTimer
import androidx.compose.runtime.mutableStateOf
import edu.ua.caps.algoTraffic.utilities.seconds

class FlashingTextState(
    val flashOnSeconds: Int? = null,
    val flashOffSeconds: Int? = null
) {

    /**
     * Starts true, so the text shows before any flashing and after the cycle ends.
     */
    val isVisible = mutableStateOf(true)

    fun initiateFlashSequence(){
        stopFlashOffTimer()
        stopFlashOnTimer()

        if (isVisible.value) {
            startFlashOnTimer()
        } else {
            startFlashOffTimer()
        }
    }

    /**
     * Cancels both timers, so the text stops alternating.
     */
    fun stopFlashSequence(){
        stopFlashOffTimer()
        stopFlashOnTimer()
    }

    /**
     * A null flashOnSeconds gives a zero-length countdown. onTick is empty because only the finish
     * drives the cycle.
     */
    private val flashOnTimer = object : CountDownTimer(if (flashOnSeconds != null) flashOnSeconds!!.toLong().seconds() else 0, 1000) {
        override fun onTick(milliSecondsRemaining: Long) {}

        override fun onFinish() {
            // Keep alternating only while both phases have a positive duration
            if ((flashOnSeconds ?: 0) > 0 && (flashOffSeconds ?: 0) > 0) {
                isVisible.value = false
                stopFlashOnTimer()
                startFlashOffTimer()
            } else {
                isVisible.value = true
                stopFlashOnTimer()
            }
        }
    }

    private val flashOffTimer = object : CountDownTimer(if (flashOffSeconds != null) flashOffSeconds!!.toLong().seconds() else 0, 1000) {
        override fun onTick(milliSecondsRemaining: Long) {}

        override fun onFinish() {
            if ((flashOnSeconds ?: 0) > 0 && (flashOffSeconds ?: 0) > 0) {
                isVisible.value = true
                stopFlashOffTimer()
                startFlashOnTimer()
            } else {
                isVisible.value = true
                stopFlashOffTimer()
            }
        }
    }

    private fun startFlashOnTimer() {
        flashOnTimer.start()
    }

    private fun stopFlashOnTimer() {
        flashOnTimer.cancel()
    }

    private fun startFlashOffTimer() {
        flashOffTimer.start()
    }

    private fun stopFlashOffTimer() {
        flashOffTimer.cancel()
    }
}
