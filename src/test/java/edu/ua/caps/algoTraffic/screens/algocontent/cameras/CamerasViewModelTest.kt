/*
 * Checks that the cameras view model ends in its failure state when the camera list request cannot
 * connect, and that it stays there after the selected region changes. load builds the model with
 * an empty SavedStateHandle, gives it an empty profile and a token, and starts initialSetup with
 * authAction as the handler for auth actions. It then drives the main looper until the UI state
 * leaves Loading. The one test sends every request through a proxy on a port that has no listener,
 * so no request can succeed.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.cameras

import android.app.Application
import android.os.Looper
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
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CamerasViewModelTest {
    /**
     * Casts whatever action arrives to RetrieveUserPermissions and completes it at once with an
     * empty AlgoProfile. Any other AuthAction subtype would throw ClassCastException here.
     */
    private fun authAction(action: AuthAction) = (action as AuthAction.RetrieveUserPermissions).onSuccess(AlgoProfile())

    /** Sets a view model up as the Cameras tab does and waits for the list to load or fail. */
    private fun load(service: AlgoService) =
        CamerasViewModel(SavedStateHandle(), service, StandardDispatchers()).apply {
            updateAlgoProfileInformation(AlgoProfile(), "token")
            initialSetup(::authAction)
            // The loop has to both idle the Robolectric main looper, so posted work runs, and
            // sleep, so work on background dispatchers can finish. After 20 seconds it gives up
            // even if the state is still Loading, and the assertion below then fails.
            val deadline = System.currentTimeMillis() + 20_000
            while (camerasUIState.value is CamerasViewModel.CamerasUIState.Loading && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
        }

    @Test
    fun showsTheFailureStateWhenTheListCannotBeFetched() {
        // ServerSocket(0) binds any free port, and use closes the socket again. What remains is a
        // local port number with nothing listening on it.
        val closedPort = ServerSocket(0).use { it.localPort }
        // With the proxy set, every request is routed to that closed local port whatever its
        // target URL, so each connection is refused.
        val unreachable = AlgoServiceImpl(HttpClient(Android) { engine { proxy = ProxyBuilder.http(Url("http://localhost:$closedPort")) } })
        val model = load(unreachable)
        assertTrue(model.camerasUIState.value is CamerasViewModel.CamerasUIState.Failure)
        // Another region keeps showing the failure until a refresh succeeds.
        model.updateSelectedCameraRegion(ATRegion.North)
        assertTrue(model.camerasUIState.value is CamerasViewModel.CamerasUIState.Failure)
    }
}
