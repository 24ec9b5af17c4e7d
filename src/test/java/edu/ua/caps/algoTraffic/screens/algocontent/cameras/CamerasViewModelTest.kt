package edu.ua.caps.algoTraffic.screens.algocontent.cameras

import android.app.Application
import android.os.Looper
import androidx.compose.ui.text.input.TextFieldValue
import androidx.lifecycle.SavedStateHandle
import edu.ua.caps.algoTraffic.AuthAction
import edu.ua.caps.algoTraffic.coroutineproviders.StandardDispatchers
import edu.ua.caps.algoTraffic.models.traffic.enums.ATRegion
import edu.ua.caps.algoTraffic.models.user.AlgoProfile
import edu.ua.caps.algoTraffic.network.algoservice.AlgoService
import edu.ua.caps.algoTraffic.network.algoservice.AlgoServiceImpl
import io.ktor.client.HttpClient
import io.ktor.client.engine.ProxyBuilder
import io.ktor.client.engine.android.Android
import io.ktor.http.Url
import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.StandIns

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CamerasViewModelTest {
    private val token = "token-of-demo"

    init {
        StandIns.start()
        val issued = StandIns.tokenOwner
        StandIns.tokenOwner = { if (it == token) "demo" else issued(it) }
    }

    private fun authAction(action: AuthAction) = (action as AuthAction.RetrieveUserPermissions).onSuccess(AlgoProfile())

    /** Sets a view model up as the Cameras tab does and waits for the list to load or fail. */
    private fun load(service: AlgoService, accessToken: String?) =
        CamerasViewModel(SavedStateHandle(), service, StandardDispatchers()).apply {
            updateAlgoProfileInformation(AlgoProfile(), accessToken)
            initialSetup(::authAction)
            val deadline = System.currentTimeMillis() + 20_000
            while (camerasUIState.value is CamerasViewModel.CamerasUIState.Loading && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
        }

    private fun CamerasViewModel.shown() = (camerasUIState.value as CamerasViewModel.CamerasUIState.Success).result.map { it.id }

    @Test
    fun groupsCamerasByRegionAndFiltersThemByText() {
        val model = load(AlgoService.create(), token)
        assertEquals(listOf(101L, 102L, 103L, 104L, 105L, 106L, 107L, 108L), model.shown())
        model.updateSelectedCameraRegion(ATRegion.North)
        assertEquals(listOf(101L, 102L), model.shown())
        model.updateSearchStringValue(TextFieldValue("i-65"))
        assertEquals(listOf(102L), model.shown())
        model.updateSelectedCameraRegion(ATRegion.ALDOT)
        assertEquals(listOf(102L, 103L), model.shown())
        // Subtitles match too, and the typed text is what the tiles highlight.
        model.updateSearchStringValue(TextFieldValue("tunnel"))
        assertEquals(listOf(107L), model.shown())
        assertEquals("tunnel", (model.camerasUIState.value as CamerasViewModel.CamerasUIState.Success).highlightString)

        // Signed out, the list holds the public cameras only.
        assertEquals(listOf(101L, 103L, 104L, 105L, 106L, 107L), load(AlgoService.create(), null).shown())
    }

    @Test
    fun showsTheFailureStateWhenTheListCannotBeFetched() {
        val closedPort = ServerSocket(0).use { it.localPort }
        val unreachable = AlgoServiceImpl(HttpClient(Android) { engine { proxy = ProxyBuilder.http(Url("http://localhost:$closedPort")) } })
        val model = load(unreachable, token)
        assertTrue(model.camerasUIState.value is CamerasViewModel.CamerasUIState.Failure)
        // Another region keeps showing the failure until a refresh succeeds.
        model.updateSelectedCameraRegion(ATRegion.North)
        assertTrue(model.camerasUIState.value is CamerasViewModel.CamerasUIState.Failure)
    }
}
