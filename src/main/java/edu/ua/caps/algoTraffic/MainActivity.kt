package edu.ua.caps.algoTraffic

import android.content.Context
import android.net.Uri

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldState
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.navigation.NavHostController

import com.google.accompanist.navigation.animation.rememberAnimatedNavController
import com.google.gson.Gson
import com.here.sdk.core.engine.SDKNativeEngine
import com.here.sdk.core.engine.SDKOptions
import com.here.sdk.core.errors.InstantiationErrorException

import edu.ua.caps.algoTraffic.navigation.navdestinations.Destinations
import edu.ua.caps.algoTraffic.navigation.navgraphs.MainNavGraph
import edu.ua.caps.algoTraffic.utilities.LocationUtilities

import kotlin.reflect.KFunction

/**
 * Creates the process-wide shared HERE engine that getSharedInstance later returns.
 */
private fun initializeHERESDK(context: Context) {
  /* Set your credentials for the HERE SDK. */
  val accessKeyID = "YOUR_ACCESS_KEY_ID"
  val accessKeySecret = "YOUR_ACCESS_KEY_SECRET"
  val options = SDKOptions(accessKeyID, accessKeySecret)

  try {
    SDKNativeEngine.makeSharedInstance(context, options)
  } catch (exception: InstantiationErrorException) {
    // The checked failure becomes an unchecked crash carrying the error name, so startup cannot
    // continue without an engine.
    throw RuntimeException("Initialization of HERE SDK failed: " + exception.error.name)
  }
}

private fun disposeHERESDK() {
  // Free HERE SDK resources before the application shuts down.
  // Usually, this should be called only on application termination.
  // Afterwards, the HERE SDK is no longer usable unless it is initialized again.
  val sharedInstance = SDKNativeEngine.getSharedInstance()
  // Null when never initialized or already disposed, so a repeated call does nothing.
  if (sharedInstance != null) {
    sharedInstance.dispose()
    // For safety reasons, we explicitly set the shared instance to null to avoid situations,
    // where a disposed instance is accidentally reused.
    SDKNativeEngine.setSharedInstance(null)
  }
}

@Composable
fun MainScreenView(
  authAction: KFunction<Unit>,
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
  // Saved across recreation so the intro navigation below is not repeated after rotation or
  // process restore.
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
        // The intro destination is sent as JSON, URI-encoded so its braces and quotes survive as
        // one route path segment.
        val mainContentRouteStringified: String = Uri.encode(Gson().toJson(Destinations.Intro()))
        animatedNavController.navigate(route = "${Destinations.Intro::class.java.name}/$mainContentRouteStringified")
        // Setting the flag stops later recompositions from navigating to the intro again.
        insideIntro.value = true
      }
    },
  )
}
