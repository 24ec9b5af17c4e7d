package edu.ua.caps.algoTraffic.screens.algocontent.map

import android.os.CountDownTimer

/**
 * A class to act as a countdown timer for refreshing the [model]'s data
 *
 * @param onFinishedListener The listener that should be called when the countdown timer is
 * finished.
 * @param model The instance of the [MapViewModel] class.
 * @param millisInFuture The number of milliseconds in the future the countdown is to run to before
 * firing the onFinishedListener.
 */
internal class AutoRefreshCountDownTimer(
    private val onFinishedListener: () -> Unit,
    private val model: MapViewModel,
    millisInFuture: Long
) : CountDownTimer(millisInFuture, 10_000) {
    /**
     * Ticks arrive every 10 seconds but are ignored; only finishing matters.
     */
    override fun onTick(milliSecondsRemaining: Long) {
        // do nothing
    }
    override fun onFinish() {
        onFinishedListener()
        // The listener runs first, then the model restarts the timer, so refreshes repeat.
        model.startAutoRefreshTimer()
    }
}
