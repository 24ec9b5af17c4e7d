/*
 * Drives sign-in, sign-out and token refresh against one OpenID Connect provider through AppAuth,
 * keeping the resulting AuthState in the shared AuthStateManager. Construction fetches that
 * manager before anything else runs. Login takes two calls: startLogin launches the authorization
 * intent through a caller-supplied launcher, and finishLogin takes the returned intent, records
 * the response and exchanges the code for tokens asynchronously. Logout likewise pairs startLogout
 * with finishLogout, while refreshTokens runs on its own short-lived service. Failure paths funnel
 * through resetAuthState, which runs the optional hook and stores an empty state.
 */
package edu.ua.caps.algoTraffic.auth

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.core.net.toUri
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.EndSessionRequest
import net.openid.appauth.GrantTypeValues
import net.openid.appauth.ResponseTypeValues
import net.openid.appauth.TokenRequest
import net.openid.appauth.TokenResponse

/**
 * Handles the AppAuth logic for a single OIDC provider.
 */
class AlgoAuthHandler(
    private val context: Context,
    private val clientId: String,
    private val authEndpoint: String,
    private val tokenEndpoint: String,
    private val registrationEndpoint: String?,
    private val endSessionEndpoint: String?,
    private val redirectUriString: String,
    private val postLogoutRedirectUriString: String?,
    private val authScopes: String?,
    private val additionalThingsToDoOnResetAuthState: (() -> Unit)? = null,
) {
    /**
     * The process-wide manager that holds the persisted AuthState; the getters and flows below all
     * read or replace its current state through it.
     */
    var authStateManager: AuthStateManager? = null

    /**
     * Built once from the constructor endpoints and reused by the login, logout and refresh
     * requests; null registration or end-session endpoints are passed through as null.
     */
    private val authServiceConfig = AuthorizationServiceConfiguration(
        authEndpoint.toUri(),
        tokenEndpoint.toUri(),
        registrationEndpoint?.toUri(),
        endSessionEndpoint?.toUri(),
    )

    /**
     * Each service is kept so it can be disposed when its flow finishes or when onDestroy runs;
     * login and logout use separate references so one flow does not dispose the other's service.
     */
    private var loginAuthService: AuthorizationService? = null
    private var logoutAuthService: AuthorizationService? = null

    init {
        onCreate()
    }

    private fun onCreate() {
        authStateManager = AuthStateManager.getInstance(context)
        if (authStateManager?.current == null) {
            resetAuthState()
        }
    }

    fun onResume() {

    }

    /**
     * Releases whichever services are still held, for example when the owner is destroyed while a
     * browser flow is still open.
     */
    fun onDestroy() {
        loginAuthService?.let { loginAuthService?.dispose() }

        logoutAuthService?.let { logoutAuthService?.dispose() }
    }

    /**
     * The result is true whenever needsTokenRefresh is not exactly true, which includes the case
     * where the manager is null.
     */
    fun hasValidAccessToken(): Boolean {
        return authStateManager?.current?.needsTokenRefresh != true
    }

    /**
     * Becomes true once an authorization or token response has made the stored state authorized;
     * the empty state installed by a reset gives false.
     */
    fun hasPreviouslyLoggedIn(): Boolean {
        return authStateManager?.current?.isAuthorized == true
    }

    /**
     * Looks the claim up in the parsed ID token's additional claims; a missing token, a missing
     * claim or an exception while reading each give null.
     */
    fun getUsersPreferredUsername(): String? {
        return authStateManager?.current?.parsedIdToken?.let { idToken ->
            try {
                idToken.additionalClaims[AlgoAuthClaimKeys.PREFERRED_USERNAME]?.toString()
            } catch (e: Exception) {
                null
            }
        }
    }

    /**
     * Same lookup as the username getter, for the first-name claim.
     */
    fun getUsersFirstName(): String? {
        return authStateManager?.current?.parsedIdToken?.let { idToken ->
            try {
                idToken.additionalClaims[AlgoAuthClaimKeys.FIRST_NAME]?.toString()
            } catch (e: Exception) {
                null
            }
        }
    }

    fun getUsersMiddleName(): String? {
        return authStateManager?.current?.parsedIdToken?.let { idToken ->
            try {
                idToken.additionalClaims[AlgoAuthClaimKeys.MIDDLE_NAME]?.toString()
            } catch (e: Exception) {
                null
            }
        }
    }

    fun getUsersLastName(): String? {
        return authStateManager?.current?.parsedIdToken?.let { idToken ->
            try {
                idToken.additionalClaims[AlgoAuthClaimKeys.LAST_NAME]?.toString()
            } catch (e: Exception) {
                null
            }
        }
    }

    /**
     * Joins the non-null parts with single spaces: for example, first X, middle excluded and last
     * Y gives "X Y". When every part is null the joined string is empty, and ifEmpty turns it into
     * null.
     */
    fun getUsersFullName(includeMiddleName: Boolean = false): String? {
        return listOfNotNull(
            getUsersFirstName(),
            if(includeMiddleName) getUsersMiddleName() else null,
            getUsersLastName(),
        ).joinToString(" ").ifEmpty { null }
    }

    // -------------------------------------------------------------------------
    // Login flow
    // -------------------------------------------------------------------------

    fun startLogin(activityResultLauncher: ActivityResultLauncher<Intent>) {
        // Asks for an authorization code that will be returned to the configured redirect URI,
        // using the configured scopes.
        val request = AuthorizationRequest.Builder(
            authServiceConfig,
            clientId,
            ResponseTypeValues.CODE,
            redirectUriString.toUri(),
        ).setScope(authScopes).build()

        // A service left from an earlier, unfinished attempt is disposed before a fresh one
        // replaces it.
        loginAuthService?.dispose()
        loginAuthService = AuthorizationService(context)
        // The intent opens the authorization page, and its result has to come back to finishLogin
        // through the launcher's callback.
        val authIntent = loginAuthService!!.getAuthorizationRequestIntent(request)
        activityResultLauncher.launch(authIntent)
    }

    fun finishLogin(
        responseIntent: Intent?,
        onSuccess: () -> Unit,
        onFailure: () -> Unit
    ) {
        // A null result intent is treated as a failure and clears the stored state.
        if(responseIntent != null) {
            val response = AuthorizationResponse.fromIntent(responseIntent)
            val ex = AuthorizationException.fromIntent(responseIntent)

            // Any service left from starting login or an earlier exchange is released before a new one is created.
            loginAuthService?.let { loginAuthService?.dispose() }
            loginAuthService = null

            // The response is stored first so the state holds the authorization code, and then the
            // code is exchanged; onSuccess fires only later, from the exchange callback.
            if (response != null) {
                authStateManager?.updateAfterAuthorization(response, ex)
                exchangeAuthCode(response, onSuccess, onFailure)
            } else {
                // The intent carried no authorization response, so the state is wiped and the
                // caller is told the login failed.
                resetAuthState()
                onFailure()
            }
        } else {
            resetAuthState()
            onFailure()
        }
    }

    // Logout flow
    fun startLogout(activityResultLauncher: ActivityResultLauncher<Intent>) {
        // Local state is cleared before the end-session page opens, so the app counts as logged
        // out even if finishLogout is never reached.
        resetAuthState()

        val request = EndSessionRequest.Builder(authServiceConfig)
            .setPostLogoutRedirectUri(postLogoutRedirectUriString?.toUri())
            .build()

        // The service is kept so that finishLogout can dispose it once the launcher returns.
        logoutAuthService = AuthorizationService(context)
        val logoutIntent = logoutAuthService!!.getEndSessionRequestIntent(request)
        activityResultLauncher.launch(logoutIntent)
    }

    /**
     * Can be called without a preceding startLogout; when no service is held it only runs the
     * optional callback.
     */
    fun finishLogout(
        onLogoutComplete: (() -> Unit)? = null
    ) {
        if(logoutAuthService != null) {
            logoutAuthService!!.let { logoutAuthService?.dispose() }
            logoutAuthService = null
        }
        onLogoutComplete?.invoke()
    }

    // -------------------------------------------------------------------------
    // Token exchange
    // -------------------------------------------------------------------------

    private fun exchangeAuthCode(
        authorizationResponse: AuthorizationResponse,
        onExchangeSuccess: () -> Unit,
        onExchangeFailure: () -> Unit,
    ) {
        // Runs asynchronously after performTokenRequest. It disposes the service that ran the
        // exchange, then either stores the tokens and reports success or resets the state and
        // reports failure.
        val tokenExchangeCallback =
            AuthorizationService.TokenResponseCallback { resp, ex ->
                loginAuthService?.let { loginAuthService?.dispose() }
                loginAuthService = null

                if (resp != null) {
                    authStateManager?.updateAfterTokenResponse(resp, ex)
                    onExchangeSuccess()
                } else {
                    resetAuthState()
                    onExchangeFailure()
                }
            }

        // The token request is built from the code and the original request parameters carried in
        // the authorization response.
        val request = authorizationResponse.createTokenExchangeRequest()
        loginAuthService = AuthorizationService(context)
        loginAuthService?.performTokenRequest(request, tokenExchangeCallback)
    }

    // -------------------------------------------------------------------------
    // Token refresh
    // -------------------------------------------------------------------------

    fun refreshTokens(onRefreshComplete: ((TokenResponse?) -> Unit)? = null) {
        // Without a refresh token nothing is sent: the callback gets null and the state is left
        // untouched.
        val refreshToken = authStateManager?.current?.refreshToken
        if (refreshToken == null) {
            onRefreshComplete?.invoke(null)
            return
        }

        // This is a local service rather than a field, so a refresh does not replace or dispose
        // the login service; the callback disposes it.
        val refreshAuthService = AuthorizationService(context)
        val tokenRefreshCallback =
            AuthorizationService.TokenResponseCallback { resp, ex ->
                refreshAuthService.dispose()
                // The state is updated with whatever came back before the outcome is classified,
                // so any reset below overwrites that update.
                authStateManager?.updateAfterTokenResponse(resp, ex)

                // An exception of type 2 whose code equals INVALID_GRANT's resets the state. A
                // network error keeps it, so a later refresh can try again with the same token.
                // Any other exception resets, and so does a null response with no exception.
                when {
                    ex != null -> {
                        when {
                            ex.type == 2 && ex.code == AuthorizationException.TokenRequestErrors.INVALID_GRANT.code -> {
                                resetAuthState()
                            }
                            ex.type == AuthorizationException.GeneralErrors.NETWORK_ERROR.type -> {}
                            else -> {
                                resetAuthState()
                            }
                        }
                    }
                    resp == null -> {
                        resetAuthState()
                    }
                    else -> {}
                }

                // Runs on every outcome and receives null whenever no token response arrived.
                onRefreshComplete?.invoke(resp)
            }

        val request = TokenRequest.Builder(authServiceConfig, clientId)
            .setGrantType(GrantTypeValues.REFRESH_TOKEN)
            .setRefreshToken(authStateManager?.current?.refreshToken)
            .build()

        refreshAuthService.performTokenRequest(request, tokenRefreshCallback)
    }

    /**
     * Runs the caller's hook first, then replace persists an empty AuthState and publishes it in
     * memory.
     */
    private fun resetAuthState() {
        additionalThingsToDoOnResetAuthState?.invoke()
        authStateManager?.replace(AuthState())
    }
}
