/*
 * Tests VideoBoardViewModel's timers without an activity. watch builds a model over a board of a
 * given number of pages and answers its permission request with a profile holding the given
 * privileges. wait advances the main looper's clock so the model's timers fire. The tests cover
 * the play time each privilege tier gets, page turns, the flag that ends a cycle and shows the
 * modal, and the manual controls.
 */
package edu.ua.caps.algoTraffic.screens.videoboard

import android.app.Application
import android.os.Looper
import androidx.lifecycle.SavedStateHandle
import edu.ua.caps.algoTraffic.AuthAction
import edu.ua.caps.algoTraffic.coroutineproviders.StandardDispatchers
import edu.ua.caps.algoTraffic.models.user.AAUserAuthorizationProfile
import edu.ua.caps.algoTraffic.models.user.AlgoProfile
import edu.ua.caps.algoTraffic.models.video.ATVideoPage
import edu.ua.caps.algoTraffic.models.video.ATVideoboard
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VideoBoardViewModelTest {
    /**
     * Read by authAction. watch sets it before building the model, so the request is answered with
     * the newest profile.
     */
    private var profile = AlgoProfile()

    /**
     * Answers only a permission request; any other action makes the cast fail.
     */
    private fun authAction(action: AuthAction) = (action as AuthAction.RetrieveUserPermissions).onSuccess(profile)

    /** A board of [pages] pages, watched by a user holding [privileges]. */
    private fun watch(pages: Int, vararg privileges: String): VideoBoardViewModel {
        profile = AlgoProfile.create("demo", AAUserAuthorizationProfile(null, null, privileges.toList()))
        return VideoBoardViewModel(SavedStateHandle(), StandardDispatchers()).apply {
            // The model asks for permissions through authAction, which answers at once with
            // profile.
            provideVideoBoard(ATVideoboard(1, "Board", List(pages) { ATVideoPage(it, 1, 1, it, null) }, 60), ::authAction)
        }
    }

    /**
     * Advances the main looper's clock by time and runs the tasks that fall due in it.
     */
    private fun wait(time: Duration) = shadowOf(Looper.getMainLooper()).idleFor(time)

    @Test
    fun timeOnAPageFollowsTheProfilesTier() {
        val minute = Duration.ofMinutes(1)
        val halfHour = Duration.ofMinutes(30)
        listOf(
            arrayOf<String>() to minute,
            arrayOf("MediaStreamAccess") to halfHour,
            arrayOf("FirstResponderStreamAccess") to halfHour,
            arrayOf("PrivateSectorLimitedStreamAccess") to halfHour,
            arrayOf("InternalStreamAccess") to halfHour,
            arrayOf("MediaStreamAccess", "UnlimitedStreaming") to Duration.ofDays(7),
        ).forEach { (privileges, time) ->
            val model = watch(1, *privileges)
            // The message names the privileges under test. The seven-day tier is checked only by
            // its value, not waited out.
            assertEquals(privileges.joinToString(), time.toMillis(), model.displayableMaximumTimeInMilliSeconds.value)
            if (time == Duration.ofDays(7)) return@forEach
            // Two seconds before the limit the video still plays; one second past the limit it has
            // stopped.
            wait(time.minusSeconds(2))
            assertTrue(model.isPlaying)
            assertFalse(model.cycleCompletion)
            wait(Duration.ofSeconds(3))
            // Time is up: playback stops and the "still watching" modal shows.
            assertFalse(model.isPlaying)
            assertTrue(model.cycleCompletion)
        }
    }

    @Test
    fun pagesTurnEachMinuteUntilTheCycleEnds() {
        // Base privileges: every page plays once, then the modal asks.
        val base = watch(3)
        // 61 s is past the first minute, so the model is on page 1.
        wait(Duration.ofSeconds(61))
        assertEquals(1, base.currentPage)
        // 120 s more finishes pages 1 and 2 and wraps to page 0 with the cycle done: three minutes
        // for three pages.
        wait(Duration.ofSeconds(120))
        assertEquals(0, base.currentPage)
        assertTrue(base.cycleCompletion)
        base.handleModalOnResumeVideoBoard()
        assertTrue(base.isPlaying)

        // Elevated privileges: pages keep turning each minute until the half hour is used up.
        val media = watch(3, "MediaStreamAccess")
        // The displayed maximum is one page's minute here, although the tier allows half an hour
        // in all.
        assertEquals(Duration.ofMinutes(1).toMillis(), media.displayableMaximumTimeInMilliSeconds.value)
        // After 29.5 minutes the cycle is not done; after 31.5 minutes it is.
        wait(Duration.ofMinutes(29).plusSeconds(30))
        assertFalse(media.cycleCompletion)
        wait(Duration.ofMinutes(2))
        assertTrue(media.cycleCompletion)
    }

    @Test
    fun controlsTurnPagesBothWaysAndPause() {
        val model = watch(3)
        // Going back from page 0 wraps to the last page, and going forward from it returns to 0.
        model.goToPreviousPage()
        assertEquals(2, model.currentPage)
        model.goToNextPage()
        assertEquals(0, model.currentPage)
        model.toggleVideoPlaybackState()
        assertFalse(model.isPlaying)
        // While paused, five minutes pass without a page turn.
        wait(Duration.ofMinutes(5))
        assertEquals(0, model.currentPage)
        model.toggleVideoPlaybackState()
        assertTrue(model.isPlaying)

        // A jump under elevated privileges restarts the half hour, so the next page keeps playing.
        val media = watch(3, "MediaStreamAccess")
        media.jumpToPage(1)
        media.goToNextPage()
        assertFalse(media.cycleCompletion)
        assertTrue(media.isPlaying)
    }
}
