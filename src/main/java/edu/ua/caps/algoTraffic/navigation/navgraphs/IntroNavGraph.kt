/*
 * Builds the animated navigation host for the intro flow, which has six screens. Each screen is
 * registered under the fully qualified JVM class name of its Destinations.Intro entry. The host
 * opens on Welcome. Forward moves slide screens toward the start edge, and back moves slide them
 * toward the end edge, each over 500 ms. Each private helper adds one composable route to the
 * builder and passes the NavBackStackEntry to its screen. Any caller that navigates here must use
 * the same class-name strings as its routes.
 */
@file:OptIn(ExperimentalAnimationApi::class)

package edu.ua.caps.algoTraffic.navigation.navgraphs

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController

import com.google.accompanist.navigation.animation.AnimatedNavHost
import com.google.accompanist.navigation.animation.composable

import edu.ua.caps.algoTraffic.navigation.navdestinations.Destinations

@OptIn(ExperimentalAnimationApi::class)
@Composable
fun IntroNavGraph(
    navController: NavHostController
) {
    AnimatedNavHost(
        navController = navController,
        startDestination = Destinations.Intro.Welcome::class.java.name,
        enterTransition = {
            slideIntoContainer(AnimatedContentTransitionScope.SlideDirection.Start, tween(500))
        },
        exitTransition = {
            slideOutOfContainer(AnimatedContentTransitionScope.SlideDirection.Start, tween(500))
        },
        popEnterTransition = {
            slideIntoContainer(AnimatedContentTransitionScope.SlideDirection.End, tween(500))
        },
        popExitTransition = {
            slideOutOfContainer(AnimatedContentTransitionScope.SlideDirection.End, tween(500))
        }
    ) {
        // Registration order does not set screen order; routes are looked up by their strings when
        // navigating.
        introWelcome(this)
        introTerms(this)
        introPrivacy(this)
        introMap(this)
        introTripPlanner(this)
        introCameras(this)
    }
}

private fun introWelcome(builder: NavGraphBuilder) {
    // The lambda's it is the NavBackStackEntry for this route, handed on so the screen can read
    // its arguments or scope state to it.
    builder.composable(Destinations.Intro.Welcome::class.java.name) {
        IntroWelcome(it)
    }
}

private fun introTerms(builder: NavGraphBuilder) {
    builder.composable(Destinations.Intro.TermsOfUse::class.java.name) {
        IntroTerms(it)
    }
}

private fun introPrivacy(builder: NavGraphBuilder) {
    builder.composable(Destinations.Intro.PrivacyPolicy::class.java.name) {
        IntroPrivacy(it)
    }
}

private fun introMap(builder: NavGraphBuilder) {
    builder.composable(Destinations.Intro.Map::class.java.name) {
        IntroMap(it)
    }
}

private fun introTripPlanner(builder: NavGraphBuilder) {
    builder.composable(Destinations.Intro.TripPlanner::class.java.name) {
        IntroTripPlanner(it)
    }
}

private fun introCameras(builder: NavGraphBuilder) {
    builder.composable(Destinations.Intro.Cameras::class.java.name) {
        IntroCameras(it)
    }
}
