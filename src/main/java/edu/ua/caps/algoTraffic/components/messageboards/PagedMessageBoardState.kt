/*
 * Rotates through the pages of an ATMessageSign and exposes the current page index and a
 * transition flag as Compose state. pageHandler rebuilds both timers for currentPage. The on-timer
 * runs while the page shows, then sets inTransitionPhase and starts the off-timer. The off-timer's
 * finish calls nextPage, which advances, clears the flag and calls pageHandler again.
 * stopPageTimers ends the loop.
 */
package edu.ua.caps.algoTraffic.components.messageboards

import android.content.Context
import android.os.CountDownTimer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import edu.ua.caps.algoTraffic.models.traffic.ATMessageSign
import edu.ua.caps.algoTraffic.utilities.seconds

class PagedMessageBoardState(
    val context: Context,
    val messageSign: ATMessageSign
) {

    var inTransitionPhase by mutableStateOf(false)
        private set

    var currentPage by mutableStateOf(0)
        private set

    /**
     * Set once at construction, and nextPage wraps against this count.
     */
    var totalPages by mutableStateOf(messageSign.pages?.size ?: 0)
        private set

    private var pageOnTimer: CountDownTimer? = null
    private fun newCountDownTimer(countDownInMillis: Long?, onFinishedListener: () -> Unit): CountDownTimer {
        return object: CountDownTimer(countDownInMillis ?: 0, 1000){
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() = onFinishedListener()
        }
    }

    private fun initializePageOnTimer(pageOnSeconds: Int){
        pageOnTimer = newCountDownTimer(
            pageOnSeconds.toLong().seconds(),
            onFinishedListener = {
                if(pageOffTimer != null){
                    inTransitionPhase = true
                    startPageOffTimer()
                }
            }
        )
    }
    private fun startPageOnTimer(){
        pageOnTimer?.start()
    }
    private fun stopPageOnTimer(){
        // Nulling the reference matters because pageHandler starts an on-timer only if one was
        // created for the current page.
        pageOnTimer?.cancel()
        pageOnTimer = null
    }

    private var pageOffTimer: CountDownTimer? = null
    private fun initializePageOffTimer(pageOffSeconds: Int){
        pageOffTimer = newCountDownTimer(
            pageOffSeconds.toLong().seconds(),
            onFinishedListener = {
                nextPage()
            }
        )
    }
    private fun startPageOffTimer(){
        pageOffTimer?.start()
    }
    private fun stopPageOffTimer(){
        pageOffTimer?.cancel()
        pageOffTimer = null
    }

    /**
     * Cancels both timers, so the board stops paging.
     */
    fun stopPageTimers(){
        stopPageOffTimer()
        stopPageOnTimer()
    }

    private fun nextPage(){
        // Wraps to the first page: with 3 pages, index 2 becomes 0.
        if(currentPage >= totalPages-1){
            currentPage = 0
        } else {
            currentPage++
        }

        inTransitionPhase = false
        pageHandler()
    }

    private fun pageHandler(){
        // Cancelling first stops a timer left from the previous page from firing after the switch.
        stopPageOffTimer()
        stopPageOnTimer()

        if(!messageSign.pages.isNullOrEmpty()){
            // A null entry at currentPage skips straight to the next page when any page is non-null.
            messageSign.pages?.get(currentPage)?.let { page ->

                // Timers only run when there are several pages and the page has an on-time
                val initializePageOnTimer = totalPages > 1 && (page.pageOnSeconds ?: 0) > 0

                if(initializePageOnTimer) {
                    page.pageOnSeconds?.let { pageOnSeconds ->
                        initializePageOnTimer(pageOnSeconds)
                    }
                }

                if(initializePageOnTimer) {
                    // A missing off-time still creates a zero-length off-timer, so the page
                    // advances right after its on-time.
                    initializePageOffTimer(page.pageOffSeconds ?: 0)
                }

                // With one page or no positive on-time, both timers stay null and the page stays
                // shown without paging.
                if(pageOnTimer != null){
                    startPageOnTimer()
                }

            } ?: run {
                // Example: pages [A, null, B] at index 1 move on to B. If every entry is null,
                // nothing runs.
                if(messageSign.pages?.any { it != null } == true){
                    nextPage()
                }
            }
        }
    }

    /**
     * This block sits after the timer properties so that their null initializers run first. Placed
     * earlier, those initializers would discard the timers created here.
     */
    init {
        pageHandler()
    }
}
