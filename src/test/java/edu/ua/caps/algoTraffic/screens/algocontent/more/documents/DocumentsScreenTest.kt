/*
 * Checks that DocumentsScreen fails with IllegalStateException, with the invalid_count_exception
 * message, when R.array.documents_links_array has one entry fewer than the app's resources
 * provide. A Resources subclass drops the last element of that array only, and a ContextWrapper
 * returns those resources. LocalContext hands the wrapper to the composable. The activity is
 * destroyed at the end.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.more.documents

import android.app.Application
import android.content.ContextWrapper
import android.content.res.Resources
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalContext
import edu.ua.caps.algoTraffic.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DocumentsScreenTest {
    @Test
    fun aDocumentWithoutItsLinkIsRefusedBeforeItIsShown() {
        // setup() takes the activity through create, start and resume, so setContent composes in a
        // resumed activity.
        val started = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        val activity = started.get()
        val base = activity.resources
        // The app's arrays with the last link missing.
        @Suppress("DEPRECATION")
        val oneLinkShort = object : Resources(base.assets, base.displayMetrics, base.configuration) {
            override fun getStringArray(id: Int): Array<String> =
                base.getStringArray(id).let { if (id == R.array.documents_links_array) it.dropLast(1).toTypedArray() else it }
        }
        // Only getResources is overridden; every other Context call goes to the activity.
        val context = object : ContextWrapper(activity) {
            override fun getResources() = oneLinkShort
        }

        // Both setContent and the looper idle are inside assertThrows, so the exception is caught
        // whether composition runs right away or when the looper idles.
        val error = assertThrows(IllegalStateException::class.java) {
            activity.setContent { CompositionLocalProvider(LocalContext provides context) { DocumentsScreen() } }
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(activity.getString(R.string.invalid_count_exception), error.message)
        // Ended, so its broken composition holds no frame back from later tests.
        started.pause().stop().destroy()
        // Runs any work the teardown posted before the test ends.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
