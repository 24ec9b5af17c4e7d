/*
 * Browses the Cameras tab as a signed-out user and then as a signed-in user, checking which tiles
 * show. A replaced Glide loader records every thumbnail request. After signing in, a pull to
 * refresh must bring in the media camera. The test then checks that thumbnail requests carry the
 * signed-in user's access token as a Bearer header.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.cameras

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import com.bumptech.glide.Glide
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader
import edu.ua.caps.algoTraffic.AppHost
import edu.ua.caps.algoTraffic.AppHost.click
import edu.ua.caps.algoTraffic.AppHost.shows
import edu.ua.caps.algoTraffic.SignInJobsTest
import edu.ua.caps.algoTraffic.auth.AuthStateManager
import java.io.InputStream
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CamerasJobsTest {
    /** The thumbnail requests Glide made. */
    private val requested = CopyOnWriteArrayList<GlideUrl>()

    @After
    fun tearDown() = AppHost.finish()

    @Test
    fun browsesCamerasByRegionAndTextAndAPullRefreshesThemWithTheSignedInUsersToken() {
        AppHost.prepare(introCompleted = true)
        // Registered before the app starts, so every thumbnail load goes through the recorder.
        recordThumbnailRequests()
        val activity = AppHost.start().get()
        SignInJobsTest.tab(activity, "Cameras")
        // Signed out: the public cameras only (SR-67 is a media camera).
        assertTrue(shows(activity, "Memorial Pkwy"))
        assertFalse(shows(activity, "SR-67"))
        click(activity, "East Central")
        assertTrue(shows(activity, "US-31"))
        assertFalse(shows(activity, "Memorial Pkwy"))
        // A camera with no image address gets its tile all the same.
        click(activity, "Southeast")
        assertTrue(shows(activity, "Ross Clark Cir"))
        click(activity, "All")
        click(activity, "Search")
        AppHost.type(activity, "Search Cameras...", "tunnel")
        assertTrue(shows(activity, "Wallace Tunnel"))
        assertFalse(shows(activity, "Memorial Pkwy"))
        // Clears the search text again, so later screens list every camera.
        AppHost.type(activity, "tunnel", "")

        SignInJobsTest.logIn(activity)
        SignInJobsTest.tab(activity, "Cameras")
        // Signing in alone does not bring in the media camera before a refresh.
        assertFalse(shows(activity, "SR-67"))
        // Dropping earlier requests leaves only those made by the refresh, so first() is a
        // signed-in request.
        requested.clear()
        pull(activity, "Memorial Pkwy")
        // Waits until the media camera is shown and at least one thumbnail has been requested.
        AppHost.idleUntil { shows(activity, "SR-67") && requested.isNotEmpty() }
        val token = AuthStateManager.getInstance(AppHost.app).current.accessToken
        assertEquals("Bearer $token", requested.first().headers["Authorization"])
        assertTrue(requested.first().toStringUrl().matches(Regex("https://localhost:\\d+/media/camera-\\d+.png")))
    }

    /** Glide's loader for URLs, recording each request before it goes out. */
    private fun recordThumbnailRequests() {
        // Replaces the loader for GlideUrl to InputStream with one that delegates to Glide's HTTP
        // loader.
        Glide.get(AppHost.app).registry.replace(GlideUrl::class.java, InputStream::class.java, object : ModelLoaderFactory<GlideUrl, InputStream> {
            override fun build(factories: MultiModelLoaderFactory) = object : ModelLoader<GlideUrl, InputStream> {
                private val http = HttpGlideUrlLoader()
                override fun buildLoadData(model: GlideUrl, width: Int, height: Int, options: Options) =
                    http.buildLoadData(model, width, height, options).also { requested += model }
                // Claims every URL model, so no other loader can bypass the recorder.
                override fun handles(model: GlideUrl) = true
            }
            override fun teardown() {}
        })
    }

    /** Drags the screen down from the node labelled [label], as a pull to refresh. */
    private fun pull(activity: Activity, label: String) {
        // The drag starts at the centre of the labelled node's bounds.
        val at = checkNotNull(AppHost.find(activity, label)).boundsInWindow.center
        val down = SystemClock.uptimeMillis()
        fun send(action: Int, step: Int) {
            // Each step is 16 ms and 20 px below the last. All steps share one down time, so they
            // form a single gesture.
            activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 16L, action, at.x, at.y + step * 20f, 0))
            // The clock is advanced 16 ms per event, so the app sees the events spread over time
            // like a real drag.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        }
        send(MotionEvent.ACTION_DOWN, 0)
        (1..20).forEach { send(MotionEvent.ACTION_MOVE, it) }
        send(MotionEvent.ACTION_UP, 20)
        AppHost.settle()
    }
}
