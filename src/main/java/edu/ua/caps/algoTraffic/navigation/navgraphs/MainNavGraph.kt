package edu.ua.caps.algoTraffic.navigation.navgraphs

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import com.google.accompanist.navigation.animation.AnimatedNavHost
import com.google.accompanist.navigation.animation.composable
import com.google.gson.Gson
import edu.ua.caps.algoTraffic.AlgoProfileViewModel
import edu.ua.caps.algoTraffic.MapViewWrapper
import edu.ua.caps.algoTraffic.navigation.navdestinations.Destinations
import edu.ua.caps.algoTraffic.screens.algocontent.AlgoContentScreen
import edu.ua.caps.algoTraffic.screens.intro.IntroScreen
import edu.ua.caps.algoTraffic.screens.videoboard.VideoBoardScreen
import edu.ua.caps.algoTraffic.utilities.LocationUtilities
import edu.ua.caps.algoTraffic.AuthAction
import kotlin.reflect.KFunction1

@Composable
fun MainNavGraph(
    navController: NavHostController,
    startDestination: String,
    locationUtilities: LocationUtilities,
    finishedIntro: () -> Unit,
    mapMapViewWrapper: MapViewWrapper,
    tripPlannerMapViewWrapper: MapViewWrapper,
    authAction: KFunction1<AuthAction, Unit>,
    algoProfileViewModel: AlgoProfileViewModel
) {
        // startDestination must match one of the route patterns registered below, "/{args}"
        // placeholder included where present.
        AnimatedNavHost(navController = navController, startDestination = startDestination) {
            introNavComposable(
                mainNavController = navController,
                finishedIntro = finishedIntro
            )
            algoNavComposable(
                mainNavController = navController,
                locationUtilities = locationUtilities,
                mapMapViewWrapper = mapMapViewWrapper,
                tripPlannerMapViewWrapper = tripPlannerMapViewWrapper,
                authAction = authAction,
                algoProfileViewModel = algoProfileViewModel
            )
            videoboardNavComposable(
                authAction = authAction,
                algoProfileViewModel = algoProfileViewModel
            )
        }
}

private fun NavGraphBuilder.introNavComposable(mainNavController: NavController, finishedIntro: () -> Unit) {
    // The route is the class's fully qualified Java name plus one "args" segment. Callers must
    // append a JSON-encoded Destinations.Intro, and renaming or moving that class changes the
    // route.
    composable(
        route = "${Destinations.Intro::class.java.name}/{args}",
        enterTransition = {
            fadeIn(animationSpec = tween(700))
        },
        exitTransition = {
            fadeOut(animationSpec = tween(700))
        }
    ) {
        // Gson returns null for missing args and throws on malformed JSON. Both cases fall back to
        // null here, so introActivityOnly becomes false.
        val arguments = try {
            Gson().fromJson(it.arguments?.getString("args"), Destinations.Intro::class.java)
        } catch (e: Exception) {
            null
        }
        IntroScreen(
            mainNavController = mainNavController,
            navigatedFromMoreTab = arguments?.navigatedFromMoreTab ?: false,
            finishedIntro = finishedIntro
        )
    }
}

private fun NavGraphBuilder.algoNavComposable(
    mainNavController: NavController,
    locationUtilities: LocationUtilities,
    mapMapViewWrapper: MapViewWrapper,
    tripPlannerMapViewWrapper: MapViewWrapper,
    authAction: KFunction1<AuthAction, Unit>,
    algoProfileViewModel: AlgoProfileViewModel
) {
    // This route takes no arguments, so it is just the class name with no placeholder segment.
    composable(
        route = Destinations.AlgoContent::class.java.name,
        enterTransition = {
            fadeIn(animationSpec = tween(700))
        },
        exitTransition = {
            fadeOut(animationSpec = tween(700))
        }
    ) {
         AlgoContentScreen(
            mainNavController = mainNavController,
            locationUtilities = locationUtilities,
             mapMapViewWrapper = mapMapViewWrapper,
             tripPlannerMapViewWrapper = tripPlannerMapViewWrapper,
            authAction = authAction,
            algoProfileViewModel = algoProfileViewModel
        )
    }
}

private fun NavGraphBuilder.videoboardNavComposable(
    authAction: KFunction1<AuthAction, Unit>,
    algoProfileViewModel: AlgoProfileViewModel
) {
    // This route has no enter or exit animation, unlike the 700 ms fades on the intro and content
    // routes.
    composable(
        route = "${Destinations.Videoboard::class.java.name}/{args}",
        enterTransition = {
            EnterTransition.None
        },
        exitTransition = {
            ExitTransition.None
        }
    ) {
        // Same fallback as the intro route: absent or unparseable args leave atVideoboard null.
        val arguments = try {
            Gson().fromJson(it.arguments?.getString("args"), Destinations.Videoboard::class.java)
        } catch (e: Exception) {
            null
        }
        VideoBoardScreen(
            authAction = authAction,
            videoboard = arguments?.videoboard
        )
    }
}
