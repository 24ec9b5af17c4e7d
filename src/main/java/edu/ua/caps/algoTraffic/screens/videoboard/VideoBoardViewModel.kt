/*
 * Drives a paged video board: once the user's permissions arrive, it picks a privilege tier,
 * builds a per-page countdown and an optional privilege countdown, and auto-advances pages until a
 * play cycle ends. provideVideoBoard must run first, because its callback finishProvideVideoboard
 * sets the tier and timers that every playback method reads. Every page change goes through
 * handlePageAlteration, which stops the page timer and then either restarts playback or ends the
 * cycle in handleCycleCompletion. The Compose state fields are what the screen observes; the
 * timers, tier and profile are private and changed only here.
 */
package edu.ua.caps.algoTraffic.screens.videoboard

import android.os.CountDownTimer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import edu.ua.caps.algoTraffic.AuthAction
import edu.ua.caps.algoTraffic.coroutineproviders.DispatcherProvider
import edu.ua.caps.algoTraffic.models.user.AAUserAuthorizationProfilePrivileges
import edu.ua.caps.algoTraffic.models.user.AlgoProfile
import edu.ua.caps.algoTraffic.models.video.ATVideoboard
import edu.ua.caps.algoTraffic.utilities.seconds
import kotlin.reflect.KFunction1
import javax.inject.Inject

@HiltViewModel
class VideoBoardViewModel @Inject constructor(
    private val savedStateHandle: SavedStateHandle,
    private val dispatcher: DispatcherProvider
) : ViewModel() {
    val videoBoard = mutableStateOf<ATVideoboard?>(null)
    /**
     * Index of the last page (pages.size - 1), not a page count, so 0 means a single page. If the
     * board has no pages list, it keeps its previous value.
     */
    var maximumVideoPages = 0
    private val defaultMaximumStreamTime = AAUserAuthorizationProfilePrivileges.BaseVideoPrivileges.time

    private var algoProfile: AlgoProfile? = null
    private var videoBoardPrivilegeState: VideoBoardPrivilegeState? = null

    //Video board timers
    private var countDownTimer: CountDownTimer? = null
    private var privilegeCountDownTimer: CountDownTimer? = null

    //Stream time limits that accommodate the user's permission/profile
    var maximumTimeInMilliSeconds = defaultMaximumStreamTime
    /**
     * The total the screen shows: the per-page default, except for a single page with elevated
     * privileges, where it is that page's whole allowance.
     */
    var displayableMaximumTimeInMilliSeconds: MutableState<Long> = mutableStateOf(defaultMaximumStreamTime)

    //Flag indicating if the privilegeCountDownTimer is playing
    private var privilegeTimerPlaying = false

    var isPlaying by mutableStateOf(false)
        private set
    var currentTimeInMilliSeconds by mutableStateOf(0L)
        private set
    var controlsAreVisible by mutableStateOf(true)
        private set
    var currentPage by mutableStateOf(0)
        private set
    /**
     * Counts back-to-back timer-driven advances. Manual navigation, a jump or a pause resets it,
     * so a cycle only completes after uninterrupted auto play.
     */
    var pagesAutoPlayed by mutableStateOf(0)
        private set
    var cycleCompletion by mutableStateOf(false)
        private set
    var permanentVideoPlayerTitles by mutableStateOf(false)
        private set
    var isLoadingDueToAuth by mutableStateOf(false)
        private set


    fun provideVideoBoard(
        providedVideoBoard: ATVideoboard,
        authAction: KFunction1<AuthAction, Unit>
    ) {
        // An equal board is ignored, so a repeated call leaves the page position and timers
        // untouched.
        if (providedVideoBoard != videoBoard.value) {
            // Stays true until one of the two auth callbacks runs. The failure callback falls back
            // to a default AlgoProfile, so the board is still shown.
            isLoadingDueToAuth = true
            //Fetch the user's permissions before showing the video board
            authAction(
                AuthAction.RetrieveUserPermissions(
                    { profile ->
                        finishProvideVideoboard(
                            providedVideoBoard,
                            profile
                        )
                    },
                    { finishProvideVideoboard(providedVideoBoard, AlgoProfile()) }
                )
            )
        }
    }

    private fun finishProvideVideoboard(providedVideoBoard: ATVideoboard, profile: AlgoProfile) {
        this.algoProfile = profile
        isLoadingDueToAuth = false
        // Without stream privileges in the profile, the allowance falls back to the base time.
        maximumTimeInMilliSeconds = this.algoProfile?.streamPrivileges?.time ?: defaultMaximumStreamTime
        videoBoard.value = providedVideoBoard
        videoBoard.value?.sortVideoPages()
        // This must be set before the tier is chosen, because a non-base profile with only page
        // index 0 gets ElevatedPrivilegesSinglePage.
        providedVideoBoard.pages?.let { maximumVideoPages = it.size - 1 }
        //View what privileges the user has
        videoBoardPrivilegeState = if (this.algoProfile?.streamPrivileges == AAUserAuthorizationProfilePrivileges.BaseVideoPrivileges) {
            VideoBoardPrivilegeState.BasePrivileges
        } else if (maximumVideoPages == 0) {
            VideoBoardPrivilegeState.ElevatedPrivilegesSinglePage
        } else {
            VideoBoardPrivilegeState.ElevatedPrivileges
        }
        //Set the displayable timer -
        //If it's a single page, the normal Timer is going to be the
        //display time. If multi paged and elevated privilege, the limiting timer is the
        //privilegeCountDownTimer.
        displayableMaximumTimeInMilliSeconds.value = if (videoBoardPrivilegeState == VideoBoardPrivilegeState.BasePrivileges ||
            videoBoardPrivilegeState == VideoBoardPrivilegeState.ElevatedPrivileges) {
            defaultMaximumStreamTime
        } else {
            maximumTimeInMilliSeconds
        }

        // Cancels both timers left from a previous board before they are replaced, so a stale
        // onFinish cannot advance the new board.
        stopAndResetTimer(true)
        privilegeCountDownTimer = null
        if (videoBoardPrivilegeState == VideoBoardPrivilegeState.ElevatedPrivileges) {
            // The privilege timer only clears privilegeTimerPlaying and does not stop playback
            // itself. handlePageAlteration reads the flag at the next page change, so the current
            // page still plays to its end.
            privilegeCountDownTimer = createCountDownTimer(maximumTimeInMilliSeconds) { privilegeTimerPlaying = false }
        }
        // On a single elevated page, that page gets the whole allowance; in every other tier, each
        // page gets the default time.
        countDownTimer = createCountDownTimer(timeInMilliseconds = if (videoBoardPrivilegeState == VideoBoardPrivilegeState.ElevatedPrivilegesSinglePage) {
            maximumTimeInMilliSeconds
        } else {
            defaultMaximumStreamTime
        },
            onTick = { milliSeconds ->
                currentTimeInMilliSeconds = (if (videoBoardPrivilegeState == VideoBoardPrivilegeState.ElevatedPrivilegesSinglePage) {
                    // Turns remaining time into elapsed time: with a 30000 ms duration and 12000
                    // ms remaining, currentTimeInMilliSeconds becomes 18000.
                    maximumTimeInMilliSeconds
                } else {
                    defaultMaximumStreamTime
                }) - milliSeconds
            },
            onFinish = {
                pagesAutoPlayed++
                goToNextPage(true)
            }
        )
        // The privilege timer exists only in the ElevatedPrivileges tier, so it is started only
        // there.
        playVideoBoard(if (privilegeCountDownTimer != null) true else false)
    }

    /**
     * Wraps Android's CountDownTimer so callers can pass lambdas, and both callbacks are optional.
     * Calling start() after cancel() counts again from the full duration, which the reset logic
     * below relies on.
     */
    private fun createCountDownTimer(
        timeInMilliseconds: Long,
        countDownInterval: Long = 1L.seconds(),
        onTick: ((Long) -> Unit)? = null,
        onFinish: (() -> Unit)? = null,
    ) = object : CountDownTimer(timeInMilliseconds, countDownInterval) {
        override fun onTick(milliSecondsRemaining: Long) {
            onTick?.invoke(milliSecondsRemaining)
        }

        override fun onFinish() {
            onFinish?.invoke()
        }
    }

    fun toggleControlVisibility() {
        controlsAreVisible = !controlsAreVisible
    }

    fun togglePermanentVideoPlayerTitle() {
        permanentVideoPlayerTitles = !permanentVideoPlayerTitles
    }

    fun toggleVideoPlaybackState() {
        if (isPlaying) {
            // In the ElevatedPrivileges tier, pausing cancels the privilege timer and resuming
            // starts it again, so a resume grants a fresh full allowance.
            pauseVideoBoard(if (videoBoardPrivilegeState == VideoBoardPrivilegeState.ElevatedPrivileges) true else false)
        } else if (!isPlaying) {
            playVideoBoard(if (videoBoardPrivilegeState == VideoBoardPrivilegeState.ElevatedPrivileges) true else false)
        }
    }

    fun playVideoBoard(startPrivilegeTimer: Boolean = false) {
        isPlaying = true
        startTimer(startPrivilegeTimer)
    }

    fun pauseVideoBoard(resetPrivilegeTimer: Boolean = false) {
        isPlaying = false
        stopAndResetTimer(resetPrivilegeTimer)
        resetPagesAutoPlayed()
    }

    fun jumpToPage(page: Int) {
        currentPage = page
        resetPagesAutoPlayed()
        // Passing true makes an elevated board restart its privilege timer, which next and
        // previous navigation do not do.
        handlePageAlteration(true)
    }

    fun goToNextPage(autoPlayed: Boolean = false) {
        // Wraps around: with three pages (maximum index 2), going next from page 2 leads to page
        // 0.
        if (currentPage == maximumVideoPages) {
            currentPage = 0
        } else {
            currentPage++
        }
        // Only manual advances clear the counter; timer-driven ones from onFinish keep counting
        // toward cycle completion.
        if (!autoPlayed) {
            resetPagesAutoPlayed()
        }
        handlePageAlteration()
    }

    fun goToPreviousPage() {
        if (currentPage == 0) {
            // Wraps around backward, from page 0 to the last index.
            currentPage = maximumVideoPages
        } else {
            currentPage -= 1
        }
        resetPagesAutoPlayed()
        handlePageAlteration()
    }

    private fun handlePageAlteration(isJumped: Boolean = false) {
        if (isPlaying) {
            //With `Elevated` privileges the privilege timer decides whether playback continues
            if (videoBoardPrivilegeState == VideoBoardPrivilegeState.ElevatedPrivileges) {
                //The privilege timer has run out, so the cycle ends
                if (!privilegeTimerPlaying) {
                    stopAndResetTimer(isJumped)
                    handleCycleCompletion()
                } else {
                    // A plain page change passes false, so the running privilege timer keeps its
                    // window across pages; only a jump cancels and restarts it.
                    stopAndResetTimer(isJumped)
                    playVideoBoard(isJumped)
                }
            } else {
                //Otherwise the cycle ends once every page has been auto played
                stopAndResetTimer()
                // For three pages (maximum index 2), the third auto advance makes the counter 3 >
                // 2, so the cycle ends with currentPage wrapped back to 0. A single page ends
                // after one finish, since 1 > 0.
                if (pagesAutoPlayed > maximumVideoPages) {
                    handleCycleCompletion()
                } else {
                    playVideoBoard()
                }
            }
        } else if (!isPlaying) {
            // While paused, this keeps the page timer stopped, the elapsed time at zero and the
            // counter cleared after the move.
            pauseVideoBoard()
        }
    }

    private fun handleCycleCompletion() {
        // The privilege timer is reset only in the elevated tier, so resuming from the modal
        // starts a new full window.
        pauseVideoBoard(videoBoardPrivilegeState == VideoBoardPrivilegeState.ElevatedPrivileges)
        cycleCompletion = true
        // Controls are forced visible so the user can act on the completion state.
        controlsAreVisible = true
    }

    fun handleModalOnResumeVideoBoard() {
        cycleCompletion = false
        // Clears the completion flag and restarts playback; in the elevated tier it also restarts
        // the privilege timer from its full allowance.
        playVideoBoard(videoBoardPrivilegeState == VideoBoardPrivilegeState.ElevatedPrivileges)
    }

    private fun resetPagesAutoPlayed() {
        pagesAutoPlayed = 0
    }

    //Must stop and reset the timer between page changes
    private fun stopAndResetTimer(resetPrivilegeTimer: Boolean = false) {
        // privilegeTimerPlaying is cleared only when the privilege timer is actually cancelled, so
        // a finished or running window keeps its state across page changes.
        if (resetPrivilegeTimer) {
            privilegeCountDownTimer?.cancel()
            privilegeTimerPlaying = false
        }
        countDownTimer?.cancel()
        // The page timer restarts from its full duration, so the elapsed display starts over at
        // zero.
        currentTimeInMilliSeconds = 0
    }

    private fun startTimer(startPrivilegeTimer: Boolean = false) {
        if (startPrivilegeTimer) {
            privilegeCountDownTimer?.start()
            privilegeTimerPlaying = true
        }
        // Each start gives the current page its full duration again, not the time left.
        countDownTimer?.start()
    }

    override fun onCleared() {
        // Both timers are cancelled so their callbacks cannot fire on a cleared ViewModel.
        privilegeCountDownTimer?.cancel()
        countDownTimer?.cancel()
        super.onCleared()
    }
}
