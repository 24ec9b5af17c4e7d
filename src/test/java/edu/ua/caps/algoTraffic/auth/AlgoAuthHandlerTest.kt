package edu.ua.caps.algoTraffic.auth

import android.app.Application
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
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.security.KeyStore
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import net.openid.appauth.AuthorizationManagementActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.signin.SignInStandIn

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AlgoAuthHandlerTest {
    private val signIn = SignInStandIn().start()
    private val app = RuntimeEnvironment.getApplication()
    private val launched = Launched()

    @Before
    fun setUp() {
        val keyStore = KeyStore.getInstance("PKCS12")
        File("stubs/servers/standin.p12").inputStream().use { keyStore.load(it, "standin".toCharArray()) }
        val trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(keyStore) }
        SSLContext.setDefault(SSLContext.getInstance("TLS").apply { init(null, trust.trustManagers, null) })
        HttpsURLConnection.setDefaultSSLSocketFactory(SSLContext.getDefault().socketFactory)
        installBrowser()
        AuthStateManager.getInstance(app).replace(net.openid.appauth.AuthState())
    }

    @After
    fun tearDown() = signIn.stop()

    private fun handler() = AlgoAuthHandler(app, "YOUR_CLIENT_ID", "${signIn.baseUrl}/connect/authorize",
        "${signIn.baseUrl}/connect/token", null, "${signIn.baseUrl}/connect/endsession",
        "edu.ua.caps.algotraffic://oauth/callback", "edu.ua.caps.algotraffic://oauth/endsession/callback",
        "openid profile algotraffic_api offline_access")

    @Test
    fun logsInRefreshesAndLogsOut() {
        val handler = handler()
        handler.startLogin(launched)
        var loggedIn: Boolean? = null
        handler.finishLogin(browse(launched.intent!!), { loggedIn = true }, { loggedIn = false })
        idleUntil { loggedIn != null }
        assertEquals(true, loggedIn)
        assertEquals("demo", handler.getUsersPreferredUsername())
        val firstToken = handler.authStateManager!!.current.accessToken!!
        assertEquals("demo", signIn.ownerOf(firstToken))

        var refreshed: String? = null
        handler().refreshTokens { refreshed = it?.accessToken }
        idleUntil { refreshed != null }
        assertEquals("demo", signIn.ownerOf(refreshed!!))

        handler.startLogout(launched)
        browse(launched.intent!!)
        assertFalse(handler.hasPreviouslyLoggedIn())
    }

    @Test
    fun refusedRefreshTokenClearsTheSession() {
        var done = false
        var response: Any? = "unset"
        val handler = handler()
        val state = net.openid.appauth.AuthState()
        state.update(net.openid.appauth.TokenResponse.Builder(
            net.openid.appauth.TokenRequest.Builder(net.openid.appauth.AuthorizationServiceConfiguration(
                Uri.parse(signIn.baseUrl), Uri.parse(signIn.baseUrl)), "YOUR_CLIENT_ID")
                .setGrantType("refresh_token").setRefreshToken("revoked").build())
            .setAccessToken("old").setRefreshToken("revoked").build(), null)
        handler.authStateManager!!.replace(state)
        handler.refreshTokens { response = it; done = true }
        idleUntil { done }
        assertNull(response)
        assertFalse(handler.hasPreviouslyLoggedIn())
    }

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
        val deadline = System.currentTimeMillis() + 10_000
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
