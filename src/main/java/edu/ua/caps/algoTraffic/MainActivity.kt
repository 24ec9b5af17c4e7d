/*
 * Hosts the whole app: onCreate brings up the HERE SDK, builds two MapViews wrapped in
 * MapViewWrapper, routes location updates to both position indicators and installs a process-wide
 * cookie handler before setting Compose content. The Compose tree toasts one-shot profile
 * messages, starts or stops location updates as location permissions change, and shows
 * MainScreenView once the main view model reports Success. Auth requests from the UI travel
 * through authAction to AlgoProfileViewModel, with login and logout results coming back through
 * activity-result launchers. Both map views get every lifecycle callback forwarded, and the SDK
 * engine is disposed only after both map views are destroyed.
 */
@file:OptIn(ExperimentalAnimationApi::class, ExperimentalPermissionsApi::class)

package edu.ua.caps.algoTraffic

import androidx.compose.animation.ExperimentalAnimationApi
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldState
import androidx.compose.material.Surface
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import com.google.accompanist.navigation.animation.rememberAnimatedNavController
import com.google.accompanist.permissions.rememberMultiplePermissionsState
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.google.gson.Gson
import com.here.sdk.core.engine.SDKNativeEngine
import com.here.sdk.core.engine.SDKOptions
import com.here.sdk.core.errors.InstantiationErrorException
import com.here.sdk.mapview.MapView
import dagger.hilt.android.AndroidEntryPoint
import edu.ua.caps.algoTraffic.navigation.navdestinations.Destinations
import edu.ua.caps.algoTraffic.navigation.navgraphs.MainNavGraph
import edu.ua.caps.algoTraffic.ui.theme.AlgoTrafficTheme
import edu.ua.caps.algoTraffic.utilities.LocationUtilities
import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy
import kotlin.reflect.KFunction1

/**
 * Creates the shared SDKNativeEngine that every MapView relies on, so it has to run before any
 * MapView is constructed.
 */
private fun initializeHERESDK(context: Context) {
  /* Set your credentials for the HERE SDK. */
  val accessKeyID = "YOUR_ACCESS_KEY_ID"
  val accessKeySecret = "YOUR_ACCESS_KEY_SECRET"
  val options = SDKOptions(accessKeyID, accessKeySecret)

  try {
    SDKNativeEngine.makeSharedInstance(context, options)
  } catch (exception: InstantiationErrorException) {
    // Turns the checked SDK error into an unchecked crash that names the error, so onCreate never
    // goes on without an engine.
    throw RuntimeException("Initialization of HERE SDK failed: " + exception.error.name)
  }
}

/**
 * Counterpart of initializeHERESDK; does nothing when no shared engine exists, so calling it twice
 * is harmless.
 */
private fun disposeHERESDK() {
  // Free HERE SDK resources before the application shuts down.
  // Usually, this should be called only on application termination.
  // Afterwards, the HERE SDK is no longer usable unless it is initialized again.
  val sharedInstance = SDKNativeEngine.getSharedInstance()
  if (sharedInstance != null) {
    sharedInstance.dispose()
    // For safety reasons, we explicitly set the shared instance to null to avoid situations,
    // where a disposed instance is accidentally reused.
    SDKNativeEngine.setSharedInstance(null)
  }
}

/**
 * Puts the navigation graph inside a Scaffold, starting at the AlgoContent route, and redirects to
 * the intro once when showIntro is true.
 */
@Composable
fun MainScreenView(
  authAction: KFunction1<AuthAction, Unit>,
  algoProfileViewModel: AlgoProfileViewModel,
  mapMapViewWrapper: MapViewWrapper,
  tripPlannerMapViewWrapper: MapViewWrapper,
  locationUtilities: LocationUtilities,
  showIntro: Boolean,
  finishedIntro: () -> Unit,
) {
  val animatedNavController: NavHostController = rememberAnimatedNavController()
  /* Compose Scaffold */
  val scaffoldState: ScaffoldState = rememberScaffoldState()
  // rememberSaveable keeps the flag across recomposition and configuration changes, so the intro
  // is pushed only once rather than on every recomposition or rotation.
  val insideIntro: MutableState<Boolean> = rememberSaveable { mutableStateOf(value = false) }
  Scaffold(
    scaffoldState = scaffoldState,
    content = { innerPadding: PaddingValues ->
      MainNavGraph(
        animatedNavController,
        startDestination = Destinations.AlgoContent::class.java.name,
        locationUtilities,
        finishedIntro,
        mapMapViewWrapper,
        tripPlannerMapViewWrapper,
        authAction,
        algoProfileViewModel,
      )
      // Navigate to the intro once, when it should be shown
      if (!insideIntro.value && showIntro) {
        // The Intro destination is turned into JSON with Gson and URI-encoded so it fits in one
        // path segment; the route becomes the Intro class name, a slash, then that encoded text.
        val mainContentRouteStringified: String = Uri.encode(Gson().toJson(Destinations.Intro()))
        animatedNavController.navigate(route = "${Destinations.Intro::class.java.name}/$mainContentRouteStringified")
        // Setting the flag after navigating makes the condition above false on every later
        // recomposition.
        insideIntro.value = true
      }
    },
  )
}

@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {

    // Google Firebase Analytics
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    // HERE Maps SDK
    private lateinit var mapMapView: MapView
    /**
     * Both map views are created in onCreate and receive each lifecycle callback below.
     */
    private lateinit var tripPlannerMapView: MapView

    // ViewModels
    private val mainViewModel: MainViewModel by viewModels()
    /**
     * Both view models are created lazily on first access and belong to this activity.
     */
    private val algoProfileViewModel: AlgoProfileViewModel by viewModels()

    // Cookie manager that accepts all cookies, installed as the default handler in onCreate
    private val cookieManager = CookieManager().apply {
        // Kept as a field so onCreate can compare this exact instance with the current default
        // handler.
        setCookiePolicy(CookiePolicy.ACCEPT_ALL)
    }

    // Location Services
    private lateinit var locationUtilities: LocationUtilities

    /**
     * Registered as a property initializer, so registration happens before the activity starts, as
     * the result API requires; result.data goes to finishLogin even when the login screen was
     * cancelled.
     */
    private val loginStartForResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        algoProfileViewModel.finishLogin(result.data)
    }

    /**
     * The logout result is ignored, so finishLogout runs however the logout screen closed.
     */
    private val logoutStartForResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        algoProfileViewModel.finishLogout()
    }

    /**
     * Passed into Compose as a function reference, so composables can trigger login, logout or a
     * profile refresh without holding the launchers.
     */
    private fun authAction(action: AuthAction) {
        when (action) {
            is AuthAction.StartLogin -> {
                algoProfileViewModel.startLogin(loginStartForResult)
            }
            is AuthAction.StartLogout -> {
                algoProfileViewModel.startLogout(logoutStartForResult)
            }
            is AuthAction.RetrieveUserPermissions -> {
                // The caller's callbacks are passed straight through; this activity adds no
                // handling of its own.
                algoProfileViewModel.updateUserProfile(onSuccess = action.onSuccess, onFailure = action.onFailure)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Obtain the FirebaseAnalytics instance.
        firebaseAnalytics = Firebase.analytics

        // Must come before the MapView constructors below, which need the shared engine.
        initializeHERESDK(this)

        mapMapView = MapView(this).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
            )
        }
        // Hands the saved bundle to the map view so it can restore its own state after recreation.
        mapMapView.onCreate(savedInstanceState)

        val mapHereMapView = MapViewWrapper(mapMapView)
        // The indicator is shown before any location arrives; the updater callback below only
        // moves it.
        mapHereMapView.showPositionIndicator()

        tripPlannerMapView = MapView(this).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
            )
        }
        tripPlannerMapView.onCreate(savedInstanceState)

        val tripPlannerHereMapView = MapViewWrapper(tripPlannerMapView)
        tripPlannerHereMapView.showPositionIndicator()

        // Each location update moves the position indicator on both maps.
        locationUtilities = LocationUtilities(context = this) { newLocation ->
            try {
                mapHereMapView.updatePositionIndicator(newLocation)
                tripPlannerHereMapView.updatePositionIndicator(newLocation)
            } catch (e: Exception) {
                // Failures while updating the indicator are ignored
            }
        }

        // Compares against this activity's own manager, so a new activity instance installs its
        // manager in place of any previous default.
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager) // Make it the default
        }

        setContent {
            val context = LocalContext.current

            // Starts as null until the view model emits; each value is an Event, so one message
            // can be toasted once despite recompositions.
            val algoProfileNotificationMessageValue by algoProfileViewModel.algoProfileNotificationMessage.collectAsState(
                initial = null,
            )

            val locationPermissionsState = rememberMultiplePermissionsState(permissions = LocationUtilities.LIST_OF_LOCATION_PERMISSIONS)

            // Keyed on the granted flag, so the effect reruns only when the flag flips: granting
            // all permissions starts the updater, and losing any stops it.
            LaunchedEffect(key1 = locationPermissionsState.allPermissionsGranted){
                if (locationPermissionsState.allPermissionsGranted) {
                    locationUtilities.startLocationUpdater()
                } else {
                    locationUtilities.stopLocationUpdater()
                }
            }

            LaunchedEffect(key1 = algoProfileNotificationMessageValue) {
                // getContentIfNotHandled marks the event handled, so a repeat run of this effect
                // for the same Event shows no second toast.
                algoProfileNotificationMessageValue?.getContentIfNotHandled()?.let { message ->
                    Toast.makeText(
                        context,
                        message,
                        Toast.LENGTH_SHORT,
                    ).show()
                }
            }

            AlgoTrafficTheme(false) {
                // A surface container using the 'surface' color from the theme
                Surface(color = MaterialTheme.colors.surface) {
                    // WaitingOnDatastore draws nothing, so the surface stays empty until the state
                    // becomes Success; the when covers both cases of the sealed class.
                    when (val mainContentState = mainViewModel.mainContentState.value) {
                        MainContentState.WaitingOnDatastore -> {
                            // Do Nothing
                        }
                        is MainContentState.Success -> {
                            // The same two wrappers and location helper built in onCreate are
                            // shared, so the map screens draw into the MapViews this activity
                            // owns.
                            MainScreenView(
                                authAction = this::authAction,
                                algoProfileViewModel = algoProfileViewModel,
                                mapMapViewWrapper = mapHereMapView,
                                tripPlannerMapViewWrapper = tripPlannerHereMapView,
                                locationUtilities = locationUtilities,
                                showIntro = mainContentState.showIntro,
                                finishedIntro = mainViewModel::introHasBeenCompleted,
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Both map views are destroyed before the SDK is disposed, since they use the shared engine;
     * super runs last. This also happens on configuration changes, and the next onCreate
     * initializes the SDK again.
     */
    override fun onDestroy() {
        mapMapView.onDestroy()
        tripPlannerMapView.onDestroy()
        /**
         * Free HERE SDK resources before the application shuts down.
         * Usually, this should be called only on application termination.
         * Afterwards, the HERE SDK is no longer usable unless it is initialized again.
         */
        disposeHERESDK()
        super.onDestroy()
    }

    override fun onPause() {
        // Both map views are paused before the activity itself.
        mapMapView.onPause()
        tripPlannerMapView.onPause()
        super.onPause()
    }

    override fun onResume() {
        // Both map views resume before super.onResume.
        mapMapView.onResume()
        tripPlannerMapView.onResume()
        super.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Both map views write into the same outState bundle before the activity saves its own
        // state.
        mapMapView.onSaveInstanceState(outState)
        tripPlannerMapView.onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }
}
