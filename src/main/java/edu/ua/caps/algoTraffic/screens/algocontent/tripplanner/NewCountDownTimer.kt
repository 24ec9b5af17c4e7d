/*
 * Adapts Android's CountDownTimer to lambdas: each tick calls the optional onTick without the
 * remaining time, and completion calls onFinishedListener.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner

import android.os.CountDownTimer

internal class NewCountDownTimer(
    millisInFuture: Long,
    countDownInterval: Long,
    private val onTick: (() -> Unit)?,
    private val onFinishedListener: () -> Unit
) : CountDownTimer( millisInFuture, countDownInterval) {
    override fun onTick(milliSecondsRemaining: Long) {
        onTick?.invoke()
    }

    override fun onFinish() {
        onFinishedListener.invoke()
    }
}
