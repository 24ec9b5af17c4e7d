package edu.ua.caps.algoTraffic

import android.app.Application
import android.content.Intent

import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.ViewModel

import dagger.hilt.android.lifecycle.HiltViewModel

import edu.ua.caps.algoTraffic.auth.AlgoAuthHandler
import edu.ua.caps.algoTraffic.models.user.AlgoProfile
import edu.ua.caps.algoTraffic.network.algoservice.AlgoService

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * ViewModel that handles all data associated with the Profile Fragment of the application, which includes the logged in Algo user's information.
 */
@HiltViewModel
class AlgoProfileViewModel @Inject constructor(
    private val app: Application,
    private val repository: AlgoService
) : ViewModel() {

    /**
     * Last fetched profile; it starts empty and is replaced only after a fetch that had an access
     * token.
     */
    private var algoUserProfile: AlgoProfile = AlgoProfile()

    private val _algoProfileState: MutableStateFlow<AlgoProfileState> =
        MutableStateFlow(AlgoProfileState.Loading)
    /**
     * Exposed read-only, so only this ViewModel can change the state.
     */
    val algoProfileState: StateFlow<AlgoProfileState>
        get() = _algoProfileState.asStateFlow()

    // Notifies the main UI layer of login/logout results and recoverable failures (API call failure, login failure, etc)
    private val _algoProfileNotificationMessage: MutableStateFlow<Event<String>?> =
        MutableStateFlow(null)
    /**
     * Null until the first message is posted.
     */
    val algoProfileNotificationMessage: StateFlow<Event<String>?>
        get() = _algoProfileNotificationMessage

    // Allows for login/logout and token refreshing
    private var algoAuthHandler: AlgoAuthHandler?

    init {
        // The setting algotraffic.authBaseUrl points the endpoints at another sign-in server.
        val authBaseUrl = System.getProperty("algotraffic.authBaseUrl") ?: "https://auth.roadapp.example"
        // Must be assigned before attemptInitialLogin runs, since that call reads it. When the
        // auth state is cleared, the profile state finishes with an empty profile instead of
        // staying in Loading.
        algoAuthHandler = AlgoAuthHandler(
            context = app.applicationContext,
            clientId = "YOUR_CLIENT_ID",
            authEndpoint = "$authBaseUrl/connect/authorize",
            tokenEndpoint = "$authBaseUrl/connect/token",
            registrationEndpoint = null,
            endSessionEndpoint = "$authBaseUrl/connect/endsession",
            redirectUriString = "edu.ua.caps.algotraffic://oauth/callback",
            postLogoutRedirectUriString = "edu.ua.caps.algotraffic://oauth/endsession/callback",
            authScopes = "openid profile algotraffic_api offline_access",
            additionalThingsToDoOnResetAuthState = { _algoProfileState.value = AlgoProfileState.Finished(AlgoProfile()) }
        )

        // Runs once per ViewModel, so a stored login is restored without any user action.
        attemptInitialLogin()
    }

    fun startLogin(authBrowserResult: ActivityResultLauncher<Intent>) {
        // The state stays Loading until a login callback or the clear-state updater sets Finished.
        _algoProfileState.value = AlgoProfileState.Loading
        algoAuthHandler?.startLogin(authBrowserResult)
    }

    /**
     * Finishes the logging in process after receiving access and refresh tokens from Algo auth server.
     *
     * If the response is valid, the updater function will:
     * - fetch user object from Algo API
     * - update the algoProfileState from loading -> finished
     * - post a notification message with the result
     */
    fun finishLogin(authResponse: Intent?) {
        // onSuccess fetches the profile, so the state goes to Finished only after that
        // fetch, not when the tokens arrive.
        algoAuthHandler?.finishLogin(
            responseIntent = authResponse,
            onSuccess = {
                updateUserProfile(
                    onSuccess = { _algoProfileNotificationMessage.value = Event("Logged in as: ${algoUserProfile.preferredUsername ?: "Algo User"}") },
                    onFailure = { _algoProfileNotificationMessage.value = Event("Failed to sign in.") }
                )
            },
            onFailure = { _algoProfileNotificationMessage.value = Event("Failed to sign in.") }
        )
    }

    fun startLogout(authBrowserResult: ActivityResultLauncher<Intent>) {
        _algoProfileState.value = AlgoProfileState.Loading
        algoAuthHandler?.startLogout(authBrowserResult)
    }

    fun finishLogout() {
        algoAuthHandler?.finishLogout(
            onLogoutComplete = { _algoProfileNotificationMessage.value = Event("Successfully logged out.") }
        )
    }

    /**
     * Gets the bearer token from the AuthState object contained in the algoAuthHandler
     */
    val accessToken: String?
        // Returns null rather than refreshing when the handler reports no valid token; call
        // updateUserProfile to refresh first.
        get() = if (algoAuthHandler?.hasValidAccessToken() == true) algoAuthHandler?.authStateManager?.current?.accessToken else null

    /**
     * Updates user with any new information.
     *
     * This function will refresh the validity of the token(s) and, if the response contains an access token, fetch the
     * user object from the Algo API and combine it with the user's preferred username.
     */
    fun updateUserProfile(
        onSuccess: ((AlgoProfile) -> Unit)? = null,
        onFailure: (() -> Unit)? = null
    ) {
        // onFailure runs when the refresh response or its access token is null. The fetch itself
        // sets no failure path.
        algoAuthHandler?.refreshTokens(
            onRefreshComplete = { refreshResponse ->
                refreshResponse?.accessToken?.let { accessToken ->
                    CoroutineScope(Dispatchers.IO).launch {
                        // Get the updated user object
                        val userProfileFromFetch = async {
                            // Runs on the IO dispatcher, so the network call stays off the main
                            // thread.
                            performUserProfileFetch(accessToken)
                        }.await()

                        // Update the algoProfileState with the user object.
                        withContext(Dispatchers.Main) {
                            // Set the field before invoking onSuccess, because callers' success
                            // handlers read algoUserProfile.preferredUsername for their message.
                            algoUserProfile = userProfileFromFetch
                            _algoProfileState.value = AlgoProfileState.Finished(algoUserProfile)
                            onSuccess?.invoke(algoUserProfile)
                        }
                    }
                } ?: onFailure?.invoke()
            }
        )
    }

    /**
     * Fetches the user object from the Algo API and combines it with the user's preferred username.
     */
    private suspend fun performUserProfileFetch(accessToken: String): AlgoProfile = coroutineScope {
        val userProfileCall = async { repository.getUserProfile(accessToken) }
        val userProfile = userProfileCall.await()
        // The preferred username comes from the auth handler, not the API response, and is null
        // when the handler is null.
        AlgoProfile.create(algoAuthHandler?.getUsersPreferredUsername(), userProfile)
    }

    /**
     *  On creation, if there was a past login, the tokens are refreshed and the user profile is fetched right away;
     *  otherwise the profile state finishes with an empty profile.
     */
    private fun attemptInitialLogin() {
        _algoProfileState.value = AlgoProfileState.Loading
        // Without a stored login, no network call is made, and the state finishes with an empty
        // profile.
        if (algoAuthHandler?.hasPreviouslyLoggedIn() == true) {
            updateUserProfile(
                onSuccess = {
                    _algoProfileState.value = AlgoProfileState.Finished(it)
                    _algoProfileNotificationMessage.value = Event("Logged in as: ${algoUserProfile.preferredUsername ?: "Algo User"}")
                },
                onFailure = {
                    _algoProfileState.value = AlgoProfileState.Finished(AlgoProfile())
                    _algoProfileNotificationMessage.value = Event("Failed to initially sign in.")
                }
            )
        }
        else {
            _algoProfileState.value = AlgoProfileState.Finished(AlgoProfile())
        }
    }
}
