/*
 * Tests the timers behind message board paging and line flashing by advancing the main looper's
 * clock. The paging state is read before and after each page's on time and off time. The flashing
 * state is sampled on the same schedule. The composed board is removed from the screen, and the
 * test then checks that no tasks remain scheduled.
 */
package edu.ua.caps.algoTraffic.components

import android.app.Application
import android.content.ComponentName
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import edu.ua.caps.algoTraffic.components.messageboards.FlashingTextState
import edu.ua.caps.algoTraffic.components.messageboards.PagedMessageBoard
import edu.ua.caps.algoTraffic.components.messageboards.PagedMessageBoardState
import edu.ua.caps.algoTraffic.models.traffic.ATMessageSign
import edu.ua.caps.algoTraffic.models.traffic.ATMessageSignLine
import edu.ua.caps.algoTraffic.models.traffic.ATMessageSignPage
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The paging and flashing of a message board sheet. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MessageBoardTimersTest {
    /**
     * Moves the main looper's clock forward by the given number of seconds and runs every task
     * that falls due in that time.
     */
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun pagesShowForTheirOnTimeThenBlankForTheOffTimeAndWrap() {
        // A page shown for 3 seconds, then blank for 1 second.
        val page = ATMessageSignPage(3, 1, null, listOf(ATMessageSignLine(null, null, null, "SLOW")))
        val sign = ATMessageSign(1, null, 0, 0, 0, 0, null, true, null, listOf(page, page))
        val state = PagedMessageBoardState(ApplicationProvider.getApplicationContext(), sign)
        val seen = mutableListOf<Pair<Int, Boolean>>()

        // Each round samples at the start of a page and again after its 3 seconds on. Then 1 more
        // second passes to reach the next page.
        repeat(3) {
            seen.add(state.currentPage to state.inTransitionPhase)
            idle(3)
            seen.add(state.currentPage to state.inTransitionPhase)
            idle(1)
        }

        // Page 0, then page 0 blank, then page 1, then page 1 blank. Page 1 is the last of the
        // two, so the sequence wraps back to page 0.
        assertEquals(listOf(0 to false, 0 to true, 1 to false, 1 to true, 0 to false, 0 to true), seen)
    }

    @Test
    fun aSignWhosePagesAreAllMissingStaysOnItsFirstPage() {
        // Both pages are null. After 5 seconds the state must neither advance nor enter the blank
        // phase.
        val sign = ATMessageSign(1, null, 0, 0, 0, 0, null, true, null, listOf(null, null))
        val state = PagedMessageBoardState(ApplicationProvider.getApplicationContext(), sign)
        idle(5)
        assertEquals(0 to false, state.currentPage to state.inTransitionPhase)
    }

    @Test
    fun aBoardThatLeavesTheScreenStopsPagingAndFlashing() {
        val application = ApplicationProvider.getApplicationContext<Application>()
        // Registers ComponentActivity so Robolectric can build it, since the app's manifest does
        // not declare it.
        shadowOf(application.packageManager).addActivityIfNotPresent(ComponentName(application, ComponentActivity::class.java))
        // A 2-second page with one line whose flash times are both 1, so paging and flashing
        // timers are both running.
        val page = ATMessageSignPage(2, 1, null, listOf(ATMessageSignLine(null, 1, 1, "SLOW")))
        val sign = ATMessageSign(1, null, 0, 0, 0, 0, null, true, null, listOf(page, page))
        val shown = mutableStateOf(true)
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            if (shown.value) PagedMessageBoard(sign)
        }
        // Seven seconds lets paging and flashing go through several cycles before the board is
        // removed.
        idle(7)
        shown.value = false
        idle(1)
        // A next scheduled time of zero means the looper has nothing queued, so neither timer
        // keeps running after the board is gone.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).nextScheduledTaskTime)
    }

    @Test
    fun lineFlashesOnAndOffOnlyWhenBothTimesAreSet() {
        // Both states have an on time of 2. Only `flashing` has an off time; `steady`'s is null.
        val flashing = FlashingTextState(2, 1)
        val steady = FlashingTextState(2, null)
        val seen = mutableListOf<Pair<Boolean, Boolean>>()

        flashing.initiateFlashSequence()
        steady.initiateFlashSequence()
        repeat(2) {
            idle(2)
            seen.add(flashing.isVisible.value to steady.isVisible.value)
            idle(1)
            seen.add(flashing.isVisible.value to steady.isVisible.value)
        }

        // Two seconds after start, the flashing line is hidden. One second later it shows again,
        // and the pattern repeats. The steady line stays visible the whole time.
        assertEquals(listOf(false to true, true to true, false to true, true to true), seen)
    }
}
