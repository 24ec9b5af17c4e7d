package edu.ua.caps.algoTraffic.screens.algocontent

import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavController

import com.google.accompanist.navigation.animation.rememberAnimatedNavController

import edu.ua.caps.algoTraffic.AlgoProfileViewModel
import edu.ua.caps.algoTraffic.MapViewWrapper
import edu.ua.caps.algoTraffic.navigation.BottomNav
import edu.ua.caps.algoTraffic.navigation.navgraphs.AlgoContentNavGraph
import edu.ua.caps.algoTraffic.utilities.LocationUtilities

import edu.ua.caps.algoTraffic.AuthAction
import kotlin.reflect.KFunction1

/**
 * Hosts the bottom-navigation section with its own nav controller, separate from
 * mainNavController, which is passed through unchanged.
 */
@Composable
fun AlgoContentScreen(
    mainNavController: NavController,
    locationUtilities: LocationUtilities,
    mapMapViewWrapper: MapViewWrapper,
    tripPlannerMapViewWrapper: MapViewWrapper,
    authAction: KFunction1<AuthAction, Unit>,
    algoProfileViewModel: AlgoProfileViewModel
) {
    // The same controller is remembered across recompositions and shared by BottomNav and the
    // graph, so bottom-bar taps switch the graph's destination.
    val algoContentNavController = rememberAnimatedNavController()
    // The Scaffold's inner padding goes to the graph so content stays clear of the bottom bar.
    Scaffold(
        bottomBar = {
            BottomNav(algoContentNavController)
        }
    ) { innerPaddingValues ->
        AlgoContentNavGraph(
            mainNavController = mainNavController,
            algoContentNavController = algoContentNavController,
            locationUtilities = locationUtilities,
            mapMapViewWrapper = mapMapViewWrapper,
            tripPlannerMapViewWrapper = tripPlannerMapViewWrapper,
            authAction = authAction,
            algoProfileViewModel = algoProfileViewModel,
            modifier = Modifier.padding(paddingValues = innerPaddingValues)
        )
    }
}
