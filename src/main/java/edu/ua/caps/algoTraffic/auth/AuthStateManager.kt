/*
 * Keeps one AuthState per process, loaded lazily from a preferences file and written back on every
 * change. Callers get the shared manager from getInstance and read current. They change it only
 * through replace or the update methods, which mutate the current instance in place and then
 * persist it. A lock serialises preference reads and writes, and an atomic reference makes
 * concurrent first reads settle on a single instance.
 */
package edu.ua.caps.algoTraffic.auth

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicReference
import java.util.concurrent.locks.ReentrantLock
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.RegistrationResponse
import net.openid.appauth.TokenResponse
import org.json.JSONException

/**
 * An example persistence mechanism for an [AuthState] instance.
 * This stores the instance in a shared preferece file, and provides thread-safe access and
 * mutation.
 */
class AuthStateManager private constructor(context: Context) {
    private val mPrefs: SharedPreferences = context.getSharedPreferences(STORE_NAME, 0)
    private val mPrefsLock: ReentrantLock = ReentrantLock()
    private val mCurrentAuthState: AtomicReference<AuthState>

    /**
     * The first access reads from preferences; compareAndSet keeps only the first loaded state, so
     * a thread that loses the race returns the winner's instance.
     */
    val current: AuthState
        get() {
            if (mCurrentAuthState.get() != null) {
                return mCurrentAuthState.get()!!
            }

            var state = readState()
            if (mCurrentAuthState.compareAndSet(null, state)) {
                return state
            } else {
                return mCurrentAuthState.get()!!
            }
        }

    init {
        mCurrentAuthState = AtomicReference()
    }

    /**
     * Persists before publishing: if the commit fails, check throws and the in-memory state stays
     * the old one.
     */
    fun replace(state: AuthState): AuthState {
        writeState(state)
        mCurrentAuthState.set(state)
        return state
    }

    /**
     * Mutates the shared instance, so holders of current see the change even before replace writes
     * it.
     */
    fun updateAfterAuthorization(
        response: AuthorizationResponse?,
        ex: AuthorizationException?,
    ): AuthState {
        val current = current
        current.update(response, ex)
        return replace(current)
    }

    fun updateAfterTokenResponse(
        response: TokenResponse?,
        ex: AuthorizationException?,
    ): AuthState {
        val current = current
        current.update(response, ex)
        return replace(current)
    }

    /**
     * When an exception is given, the state is returned unchanged and nothing is written.
     */
    fun updateAfterRegistration(
        response: RegistrationResponse?,
        ex: AuthorizationException?,
    ): AuthState {
        val current = current
        if (ex != null) {
            return current
        }

        current.update(response)
        return replace(current)
    }

    /**
     * A missing key or unparseable JSON yields a fresh empty AuthState; a corrupt entry stays in
     * preferences until the next write.
     */
    private fun readState(): AuthState {
        mPrefsLock.lock()
        try {
            val currentState: String? = mPrefs.getString(KEY_STATE, null)
            if (currentState == null) {
                return AuthState()
            }

            try {
                return AuthState.jsonDeserialize(currentState)
            } catch (ex: JSONException) {
                Log.w(TAG, "Failed to deserialize stored auth state - discarding")
                return AuthState()
            }
        } finally {
            mPrefsLock.unlock()
        }
    }

    private fun writeState(state: AuthState?) {
        mPrefsLock.lock()
        try {
            val editor: SharedPreferences.Editor = mPrefs.edit()
            if (state == null) {
                editor.remove(KEY_STATE)
            } else {
                editor.putString(KEY_STATE, state.jsonSerializeString())
            }

            // commit writes synchronously and returns false on failure, which check turns into an
            // IllegalStateException.
            check(editor.commit()) { "Failed to write state to shared prefs" }
        } finally {
            mPrefsLock.unlock()
        }
    }

    companion object {
        private const val TAG: String = "AuthStateManager"

        private const val STORE_NAME: String = "AuthState"
        private const val KEY_STATE: String = "state"

        /**
         * The instance is held weakly, so it can be collected once no caller keeps it; the next
         * getInstance then builds a new one that reloads from preferences.
         */
        private val INSTANCE_REF: AtomicReference<WeakReference<AuthStateManager?>> =
            AtomicReference(WeakReference(null))

        fun getInstance(context: Context): AuthStateManager {
            var manager: AuthStateManager? = INSTANCE_REF.get().get()
            if (manager == null) {
                // The application context is used so that the singleton does not keep a
                // shorter-lived context such as an activity alive.
                manager = AuthStateManager(context.applicationContext)
                INSTANCE_REF.set(WeakReference(manager))
            }

            return manager
        }
    }
}
