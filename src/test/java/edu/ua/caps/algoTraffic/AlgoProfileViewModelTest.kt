package edu.ua.caps.algoTraffic

import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.content.pm.Signature
import android.net.Uri
import android.os.Looper
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityOptionsCompat
import edu.ua.caps.algoTraffic.auth.AuthStateManager
import edu.ua.caps.algoTraffic.models.user.AAUserAuthorizationProfilePrivileges
import edu.ua.caps.algoTraffic.models.user.AlgoProfile
import edu.ua.caps.algoTraffic.network.algoservice.AlgoService
import java.net.HttpURLConnection
import java.net.URL
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationManagementActivity
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.TokenRequest
import net.openid.appauth.TokenResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.StandIns

@RunWith(RobolectricTestRunner::class)
class AlgoProfileViewModelTest {
    private val app = RuntimeEnvironment.getApplication()
    private val launched = Launched()

    @Before
    fun setUp() {
        StandIns.start()
        installBrowser()
        AuthStateManager.getInstance(app).replace(AuthState())
    }

    @Test
    fun logsInFetchesTheProfileAndLogsOut() {
        val model = startedModel()
        assertEquals(AlgoProfile(), profileOf(model))
        assertEquals("Logged in as: demo", logIn(model))
        assertEquals(AAUserAuthorizationProfilePrivileges.MediaStreamAccess, profileOf(model)?.streamPrivileges)
        assertEquals("demo", StandIns.tokenOwner(model.accessToken!!))

        model.startLogout(launched)
        browse(launched.intent!!)
        model.finishLogout()
        assertEquals("Successfully logged out.", messageOf(model))
        assertEquals(AlgoProfile(), profileOf(model))
        assertNull(model.accessToken)
    }

    @Test
    fun restoresTheStoredSessionWithARefreshedToken() {
        val before = startedModel().also { logIn(it) }.accessToken
        val restarted = startedModel()
        assertEquals("Logged in as: demo", messageOf(restarted))
        assertNotEquals(before, restarted.accessToken)
        assertEquals("demo", StandIns.tokenOwner(restarted.accessToken!!))
    }

    @Test
    fun refusedRefreshTokenEndsTheStoredSession() {
        val base = Uri.parse(System.getProperty("algotraffic.authBaseUrl"))
        val refresh = TokenRequest.Builder(AuthorizationServiceConfiguration(base, base), "YOUR_CLIENT_ID")
            .setGrantType("refresh_token").setRefreshToken("revoked").build()
        AuthStateManager.getInstance(app).replace(AuthState().apply {
            update(TokenResponse.Builder(refresh).setAccessToken("expired").setRefreshToken("revoked").build(), null)
        })
        val model = startedModel()
        assertEquals("Failed to initially sign in.", messageOf(model))
        assertEquals(AlgoProfile(), profileOf(model))
        assertNull(model.accessToken)
    }

    private fun startedModel() = AlgoProfileViewModel(app, AlgoService.create())

    private fun logIn(model: AlgoProfileViewModel): String? {
        model.startLogin(launched)
        model.finishLogin(browse(launched.intent!!))
        return messageOf(model)
    }

    private fun messageOf(model: AlgoProfileViewModel): String? {
        idleUntil { model.algoProfileNotificationMessage.value?.hasBeenHandled == false }
        return model.algoProfileNotificationMessage.value?.getContentIfNotHandled()
    }

    private fun profileOf(model: AlgoProfileViewModel) =
        (model.algoProfileState.value as? AlgoProfileState.Finished)?.algoUserProfile

    /** The host's part: its browser opens the request and the sign-in server's redirect comes back to AppAuth. */
    private fun browse(request: Intent): Intent {
        val host = Robolectric.buildActivity(AuthorizationManagementActivity::class.java, request).setup()
        val page = URL(shadowOf(host.get()).nextStartedActivity.data.toString()).openConnection() as HttpURLConnection
        page.instanceFollowRedirects = false
        val redirect = Uri.parse(page.getHeaderField("Location"))
        host.pause().newIntent(AuthorizationManagementActivity.createResponseHandlingIntent(app, redirect)).resume()
        return shadowOf(host.get()).resultIntent
    }

    private fun installBrowser() {
        val browser = "org.example.browser"
        val packageManager = shadowOf(app.packageManager)
        packageManager.installPackage(PackageInfo().apply { packageName = browser; signatures = arrayOf(Signature("00")) })
        packageManager.addResolveInfoForIntent(
            Intent(Intent.ACTION_VIEW, Uri.fromParts("http", "", null)).addCategory(Intent.CATEGORY_BROWSABLE),
            ResolveInfo().apply {
                activityInfo = ActivityInfo().apply { packageName = browser; name = "Browser" }
                filter = IntentFilter(Intent.ACTION_VIEW).apply {
                    addCategory(Intent.CATEGORY_BROWSABLE); addDataScheme("http"); addDataScheme("https")
                }
            })
    }

    private fun idleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 60_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private class Launched : ActivityResultLauncher<Intent>() {
        var intent: Intent? = null
        override val contract: ActivityResultContract<Intent, *> = ActivityResultContracts.StartActivityForResult()
        override fun launch(input: Intent, options: ActivityOptionsCompat?) { intent = input }
        override fun unregister() {}
    }
}
