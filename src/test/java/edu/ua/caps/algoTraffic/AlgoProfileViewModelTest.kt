package edu.ua.caps.algoTraffic

import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityOptionsCompat
import edu.ua.caps.algoTraffic.auth.AuthStateManager
import edu.ua.caps.algoTraffic.models.user.AAUserAuthorizationProfilePrivileges
import edu.ua.caps.algoTraffic.models.user.AlgoProfile
import edu.ua.caps.algoTraffic.network.algoservice.AlgoService
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.TokenRequest
import net.openid.appauth.TokenResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.StandIns

@RunWith(RobolectricTestRunner::class)
class AlgoProfileViewModelTest {
    private val app = RuntimeEnvironment.getApplication()
    private val launched = Launched()

    @Before
    fun setUp() {
        AppHost.prepare(introCompleted = false)
    }

    @Test
    fun logsInFetchesTheProfileAndLogsOut() {
        val model = startedModel()
        assertEquals(AlgoProfile(), profileOf(model))
        assertEquals("Logged in as: demo", logIn(model))
        assertEquals(AAUserAuthorizationProfilePrivileges.MediaStreamAccess, profileOf(model)?.streamPrivileges)
        assertEquals("demo", StandIns.tokenOwner(model.accessToken!!))

        model.startLogout(launched)
        AppHost.browse(launched.intent!!)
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
        model.finishLogin(AppHost.browse(launched.intent!!))
        return messageOf(model)
    }

    private fun messageOf(model: AlgoProfileViewModel): String? {
        AppHost.idleUntil { model.algoProfileNotificationMessage.value?.hasBeenHandled == false }
        return model.algoProfileNotificationMessage.value?.getContentIfNotHandled()
    }

    private fun profileOf(model: AlgoProfileViewModel) =
        (model.algoProfileState.value as? AlgoProfileState.Finished)?.algoUserProfile

    private class Launched : ActivityResultLauncher<Intent>() {
        var intent: Intent? = null
        override val contract: ActivityResultContract<Intent, *> = ActivityResultContracts.StartActivityForResult()
        override fun launch(input: Intent, options: ActivityOptionsCompat?) { intent = input }
        override fun unregister() {}
    }
}
