/*
 * Runs the sign-in, sign-out and session-restore flows through AppHost with the intro already
 * completed, so each start opens past it. `logIn` switches to the More tab, clicks the account
 * row, and `answer` hands the AppAuth launcher's started activity the result that AppHost.browse
 * gives for its intent. Assertions read the latest toast and the text on screen. The companion's
 * `tab` and `logIn` are public so other job tests can use them.
 */
package edu.ua.caps.algoTraffic

import android.app.Activity
import android.net.Uri
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import edu.ua.caps.algoTraffic.AppHost.click
import edu.ua.caps.algoTraffic.AppHost.shows
import edu.ua.caps.algoTraffic.auth.AuthStateManager
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.TokenRequest
import net.openid.appauth.TokenResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SignInJobsTest {
    @Before
    fun setUp() = AppHost.prepare(introCompleted = true)

    @After
    fun tearDown() = AppHost.finish()

    @Test
    fun logsInFromTheMoreTabShowsTheProfileAndLogsOut() {
        val activity = AppHost.start().get()
        logIn(activity)
        assertEquals("Logged in as: demo", ShadowToast.getTextOfLatestToast())
        assertTrue(shows(activity, "demo"))

        click(activity, "Log Out")
        answer(activity)
        assertEquals("Successfully logged out.", ShadowToast.getTextOfLatestToast())
        assertTrue(shows(activity, "ALGO Authentication Login"))
        assertFalse(shows(activity, "demo"))
    }

    @Test
    fun restoresTheSessionAtTheNextStart() {
        val first = AppHost.start()
        logIn(first.get())
        // The first activity is destroyed and toasts are cleared, so the assertion after the next
        // start sees only that start's toast.
        first.pause().stop().destroy()
        ShadowToast.reset()

        val next = AppHost.start().get()
        assertEquals("Logged in as: demo", ShadowToast.getTextOfLatestToast())
        tab(next, "More")
        assertTrue(shows(next, "demo"))
    }

    @Test
    fun aRefusedRefreshTokenEndsTheStoredSession() {
        val base = Uri.parse(System.getProperty("algotraffic.authBaseUrl"))
        val refresh = TokenRequest.Builder(AuthorizationServiceConfiguration(base, base), "YOUR_CLIENT_ID")
            .setGrantType("refresh_token").setRefreshToken("revoked").build()
        // The session is stored before the app starts, so the app's start-up sign-in has to try
        // this expired access token and its refresh token.
        AuthStateManager.getInstance(AppHost.app).replace(AuthState().apply {
            update(TokenResponse.Builder(refresh).setAccessToken("expired").setRefreshToken("revoked").build(), null)
        })
        val activity = AppHost.start().get()
        assertEquals("Failed to initially sign in.", ShadowToast.getTextOfLatestToast())
        tab(activity, "More")
        assertTrue(shows(activity, "ALGO Authentication Login"))
    }

    companion object {
        /** Taps the bottom navigation's [label] tab (the same word may stand on the screen above it), once the app has drawn it. */
        fun tab(activity: Activity, label: String) {
            // Waits until the label is drawn anywhere. The node is then picked by its Tab role,
            // because the same word may also appear above the bar.
            AppHost.idleUntil { AppHost.find(activity, label) != null }
            AppHost.nodes(activity).first {
                it.config.getOrNull(SemanticsProperties.Role) == Role.Tab &&
                    it.children.any { c -> c.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(label) == true }
            }.config[SemanticsActions.OnClick].action!!()
            AppHost.settle(1_500)
        }

        /** More -> account row, through the sign-in stand-in in the host's browser. */
        fun logIn(activity: Activity) {
            tab(activity, "More")
            click(activity, "ALGO Authentication Login")
            answer(activity)
        }

        /** Answers the AppAuth launcher's started activity with the host browser's result. */
        private fun answer(activity: Activity) {
            // The AppAuth launcher started this activity for a result. The host browser's reply to
            // the same intent is returned to the activity as RESULT_OK, then settle lets the app
            // process it.
            val started = shadowOf(activity).nextStartedActivityForResult
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, AppHost.browse(started.intent))
            AppHost.settle()
        }
    }
}
