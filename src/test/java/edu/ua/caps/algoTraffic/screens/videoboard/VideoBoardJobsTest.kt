/*
 * Plays a camera's video board from the Cameras tab as a signed-out user. It checks the player
 * through its Robolectric shadow: the stream URL, pausing and playing, and the Still Watching
 * prompt once the signed-out minute is over. The test prepares the host itself, and tearDown ends
 * its activities.
 */
package edu.ua.caps.algoTraffic.screens.videoboard

import android.view.View
import android.view.ViewGroup
import android.widget.VideoView
import edu.ua.caps.algoTraffic.AppHost
import edu.ua.caps.algoTraffic.AppHost.click
import edu.ua.caps.algoTraffic.AppHost.shows
import edu.ua.caps.algoTraffic.SignInJobsTest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVideoView

@RunWith(RobolectricTestRunner::class)
class VideoBoardJobsTest {
    @After
    fun tearDown() = AppHost.finish()

    @Test
    fun aCameraOpensItsVideoBoardWhichPlaysPausesAndAsksAfterTheMinuteOfASignedOutUser() {
        AppHost.prepare(introCompleted = true)
        val activity = AppHost.start().get()
        SignInJobsTest.tab(activity, "Cameras")
        click(activity, "Memorial Pkwy")
        // The board's player is the first VideoView found in the window.
        val video = shadowOf(checkNotNull(videoView(activity.window.decorView)))
        // The stream is served on localhost at whatever port was picked, so only its path is
        // fixed.
        assertTrue(video.videoURIString.matches(Regex("https://localhost:\\d+/media/camera-101.m3u8")))
        assertTrue(shows(activity, "I-565"))
        // The seek bar's times end at the signed-out minute.
        assertTrue(shows(activity, "1:00"))
        assertEquals(ShadowVideoView.RESUME, video.currentVideoState)

        click(activity, "Pause")
        assertEquals(ShadowVideoView.PAUSE, video.currentVideoState)
        // Five paused seconds, so the checks below show the minute is counted from Play rather
        // than from opening.
        AppHost.settle(5_000)
        click(activity, "Play")
        assertEquals(ShadowVideoView.RESUME, video.currentVideoState)

        // Signed out, a page plays for the base minute, counted afresh from Play.
        AppHost.settle(50_000)
        // 50 s after Play the minute is not over yet.
        assertFalse(shows(activity, "Still Watching?"))
        AppHost.settle(12_000)
        // 62 s after Play the minute is over: the prompt shows and the video is paused.
        assertTrue(shows(activity, "Still Watching?"))
        assertEquals(ShadowVideoView.PAUSE, video.currentVideoState)
        click(activity, "Resume")
        assertFalse(shows(activity, "Still Watching?"))
        assertEquals(ShadowVideoView.RESUME, video.currentVideoState)
    }

    /**
     * Depth-first search for the first VideoView, or null when there is none.
     */
    private fun videoView(v: View): VideoView? = when (v) {
        is VideoView -> v
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { videoView(v.getChildAt(it)) }
        else -> null
    }
}
