/*
 * Runs the app's onboarding as a paged flow of intro destinations hosted in their own nav graph,
 * with a title and button text for each page. IntroScreen creates a separate nav controller for
 * the intro pages, works out the current page index from that controller's route, and passes the
 * index, the matching label lists and a forward callback to a landscape or portrait layout. The
 * callback, advanceNavigation, reads the same current route to choose the next destination, so
 * both route tables must list the pages in the same order as the label lists. The full flow has
 * six pages; when the intro is opened from the More tab, TermsOfUse and PrivacyPolicy are skipped
 * and the four-entry subset lists are used instead.
 */
package edu.ua.caps.algoTraffic.screens.intro

import android.content.res.Configuration
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.navigation.NavController
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import com.google.accompanist.navigation.animation.rememberAnimatedNavController
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.MultiplePermissionsState
import com.google.accompanist.permissions.rememberMultiplePermissionsState
import edu.ua.caps.algoTraffic.navigation.navdestinations.Destinations
import edu.ua.caps.algoTraffic.navigation.navgraphs.IntroNavGraph
import edu.ua.caps.algoTraffic.screens.intro.components.IntroLandscape
import edu.ua.caps.algoTraffic.screens.intro.components.IntroPortrait
import edu.ua.caps.algoTraffic.utilities.LocationUtilities

// Intro screen title and button text lists
private val titles = listOf(
    Destinations.Intro.Welcome.title,
    Destinations.Intro.TermsOfUse.title,
    Destinations.Intro.PrivacyPolicy.title,
    Destinations.Intro.Map.title,
    Destinations.Intro.TripPlanner.title,
    Destinations.Intro.Cameras.title
)

/**
 * Index i of buttonTexts and titles describes the same page, and the page index set in
 * IntroScreen's LaunchedEffect selects from both lists, so reordering one list without the others
 * mislabels pages.
 */
private val buttonTexts = listOf(
    Destinations.Intro.Welcome.buttonText,
    Destinations.Intro.TermsOfUse.buttonText,
    Destinations.Intro.PrivacyPolicy.buttonText,
    Destinations.Intro.Map.buttonText,
    Destinations.Intro.TripPlanner.buttonText,
    Destinations.Intro.Cameras.buttonText
)

/**
 * Four-page variant used when navigatedFromMoreTab is true; index 1 here is Map, not TermsOfUse,
 * which matches the second route table in IntroScreen.
 */
private val subsetTitles = listOf(
    Destinations.Intro.Welcome.title,
    Destinations.Intro.Map.title,
    Destinations.Intro.TripPlanner.title,
    Destinations.Intro.Cameras.title
)

private val subsetButtonTexts = listOf(
    Destinations.Intro.Welcome.buttonText,
    Destinations.Intro.Map.buttonText,
    Destinations.Intro.TripPlanner.buttonText,
    Destinations.Intro.Cameras.buttonText
)

/**
 * finishedIntro is invoked only at the end of the full flow, never when the intro was opened from
 * the More tab.
 */
@OptIn(ExperimentalPermissionsApi::class, ExperimentalAnimationApi::class)
@Composable
fun IntroScreen(
    mainNavController: NavController,
    navigatedFromMoreTab: Boolean = false,
    finishedIntro: () -> Unit
) {
    // Get the current orientation configuration
    val configuration = LocalConfiguration.current

    // Get the permission states that ask for location permissions
    val locationPermissionsState =
        rememberMultiplePermissionsState(LocationUtilities.LIST_OF_LOCATION_PERMISSIONS)

    // Create NavController for the intro screens
    val introNavController = rememberAnimatedNavController()

    // Get the current intro page
    val currentPage = rememberSaveable { mutableStateOf(0) }

    // Get the current screen in the intro pager
    LaunchedEffect(
        key1 = introNavController.currentBackStackEntryAsState().value
    ) {
        // Re-runs whenever the intro back stack entry changes, and rememberSaveable keeps the last
        // index when the screen is recreated, such as on rotation. Routes are the destination
        // classes' Java names, and a null or unrecognized route falls back to page 0.
        currentPage.value = when {
            !navigatedFromMoreTab -> when (introNavController.currentDestination?.route) {
                Destinations.Intro.Welcome::class.java.name -> 0
                Destinations.Intro.TermsOfUse::class.java.name -> 1
                Destinations.Intro.PrivacyPolicy::class.java.name -> 2
                Destinations.Intro.Map::class.java.name -> 3
                Destinations.Intro.TripPlanner::class.java.name -> 4
                Destinations.Intro.Cameras::class.java.name -> 5
                else -> 0
            }
            else -> when (introNavController.currentDestination?.route) {
                // Subset numbering: on the Map route from the More tab the index is 1, which
                // selects subsetTitles[1], the Map title.
                Destinations.Intro.Welcome::class.java.name -> 0
                Destinations.Intro.Map::class.java.name -> 1
                Destinations.Intro.TripPlanner::class.java.name -> 2
                Destinations.Intro.Cameras::class.java.name -> 3
                else -> 0
            }
        }
    }

    // Both layouts receive identical arguments and differ only in arrangement, so rotating swaps
    // them while the saved page index carries over.
    if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        IntroLandscape(
            currentPage = currentPage.value,
            titles = if (!navigatedFromMoreTab) titles else subsetTitles,
            buttonTexts = if (!navigatedFromMoreTab) buttonTexts else subsetButtonTexts,
            onNavigate = {
                advanceNavigation(
                    navigatedFromMoreTab = navigatedFromMoreTab,
                    introNavController = introNavController,
                    mainNavController = mainNavController,
                    locationPermissionsState = locationPermissionsState,
                    finishedIntro = finishedIntro
                )
            },
            content = { IntroNavGraph(navController = introNavController) }
        )
    } else {
        IntroPortrait(
            currentPage = currentPage.value,
            titles = if (!navigatedFromMoreTab) titles else subsetTitles,
            buttonTexts = if (!navigatedFromMoreTab) buttonTexts else subsetButtonTexts,
            onNavigate = {
                advanceNavigation(
                    navigatedFromMoreTab = navigatedFromMoreTab,
                    introNavController = introNavController,
                    mainNavController = mainNavController,
                    locationPermissionsState = locationPermissionsState,
                    finishedIntro = finishedIntro
                )
            },
            content = { IntroNavGraph(introNavController) }
        )
    }
}

/**
 * Moves one step forward from the intro controller's current route; a null or unlisted route
 * matches no branch, so nothing happens.
 */
@OptIn(ExperimentalPermissionsApi::class)
private fun advanceNavigation(
    navigatedFromMoreTab: Boolean,
    introNavController: NavHostController,
    mainNavController: NavController,
    locationPermissionsState: MultiplePermissionsState,
    finishedIntro: () -> Unit
) {
    when {
        !navigatedFromMoreTab -> when (introNavController.currentDestination?.route) {
            Destinations.Intro.Welcome::class.java.name -> introNavController.navigate(
                Destinations.Intro.TermsOfUse::class.java.name
            )
            Destinations.Intro.TermsOfUse::class.java.name -> introNavController.navigate(
                Destinations.Intro.PrivacyPolicy::class.java.name
            )
            Destinations.Intro.PrivacyPolicy::class.java.name -> introNavController.navigate(
                Destinations.Intro.Map::class.java.name
            )
            // The location permission request is launched before moving on, so the prompt appears
            // as the user leaves the Map page; navigation does not wait for the result.
            Destinations.Intro.Map::class.java.name -> {
                locationPermissionsState.launchMultiplePermissionRequest()
                introNavController.navigate(Destinations.Intro.TripPlanner::class.java.name)
            }
            Destinations.Intro.TripPlanner::class.java.name -> introNavController.navigate(
                Destinations.Intro.Cameras::class.java.name
            )
            // Last page of the full flow: finishedIntro runs first, then the intro is removed from
            // the main back stack.
            Destinations.Intro.Cameras::class.java.name -> {
                finishedIntro()
                mainNavController.popBackStack()
            }
        }
        else -> when (introNavController.currentDestination?.route) {
            Destinations.Intro.Welcome::class.java.name -> introNavController.navigate(
                Destinations.Intro.Map::class.java.name
            )
            Destinations.Intro.Map::class.java.name -> introNavController.navigate(
                Destinations.Intro.TripPlanner::class.java.name
            )
            Destinations.Intro.TripPlanner::class.java.name -> introNavController.navigate(
                Destinations.Intro.Cameras::class.java.name
            )
            // From the More tab the last page only pops the main back stack; finishedIntro is not
            // called, and this path makes no permission request on Map.
            Destinations.Intro.Cameras::class.java.name -> mainNavController.popBackStack()
        }
    }
}
