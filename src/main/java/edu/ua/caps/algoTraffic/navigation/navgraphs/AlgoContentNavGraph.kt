package edu.ua.caps.algoTraffic.navigation.navgraphs

import android.net.Uri
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.navigation
import com.google.accompanist.navigation.animation.AnimatedNavHost
import com.google.accompanist.navigation.animation.composable
import com.google.gson.Gson
import edu.ua.caps.algoTraffic.AlgoProfileViewModel
import edu.ua.caps.algoTraffic.MapViewWrapper
import edu.ua.caps.algoTraffic.navigation.navdestinations.Destinations
import edu.ua.caps.algoTraffic.screens.algocontent.cameras.CamerasScreen
import edu.ua.caps.algoTraffic.screens.algocontent.map.MapScreen
import edu.ua.caps.algoTraffic.screens.algocontent.more.MoreScreen
import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.TripPlannerScreen
import edu.ua.caps.algoTraffic.utilities.LocationUtilities
import edu.ua.caps.algoTraffic.AuthAction
import kotlin.reflect.KFunction1

/**
 * Hosts the four bottom-navigation tabs. Each tab is a nested graph whose route is the Java class
 * name of a BottomNavDestination type, and whose start screen is the matching AlgoContent type.
 * Any string passed to navigate() must match one of these registered route strings exactly.
 */
@Composable
fun AlgoContentNavGraph(
    mainNavController: NavController,
    algoContentNavController: NavHostController,
    locationUtilities: LocationUtilities,
    mapMapViewWrapper: MapViewWrapper,
    tripPlannerMapViewWrapper: MapViewWrapper,
    authAction: KFunction1<AuthAction, Unit>,
    algoProfileViewModel: AlgoProfileViewModel,
    modifier: Modifier
) {
    // Transitions are set to None, so switching tabs or pushing pages inside this host shows no
    // animation.
    AnimatedNavHost(
        navController = algoContentNavController,
        startDestination = Destinations.BottomNavDestination.Map::class.java.name,
        modifier = modifier,
        enterTransition = { EnterTransition.None },
        exitTransition = { ExitTransition.None }
    ) {
        // The map tab and the trip planner get separate MapViewWrapper instances, so each tab
        // keeps its own map state.
        mapNavGraph(
            navGraphBuilder = this,
            mainNavController = mainNavController,
            algoContentNavController = algoContentNavController,
            locationUtilities = locationUtilities,
            mapViewWrapper = mapMapViewWrapper,
            profileViewModel = algoProfileViewModel
        )
        camerasNavGraph(
            navGraphBuilder = this,
            mainNavController = mainNavController,
            authAction = authAction,
            profileViewModel = algoProfileViewModel
        )
        tripPlannerNavGraph(
            navGraphBuilder = this,
            mainNavController = mainNavController,
            locationUtilities = locationUtilities,
            mapViewWrapper = tripPlannerMapViewWrapper,
            profileViewModel = algoProfileViewModel
        )
        moreNavGraph(
            navGraphBuilder = this,
            mainNavController = mainNavController,
            algoContentNavController = algoContentNavController,
            authAction = authAction,
            profileViewModel = algoProfileViewModel
        )
    }
}

private fun mapNavGraph(
    navGraphBuilder: NavGraphBuilder,
    mainNavController: NavController,
    algoContentNavController: NavHostController,
    locationUtilities: LocationUtilities,
    mapViewWrapper: MapViewWrapper,
    profileViewModel: AlgoProfileViewModel
) {
    navGraphBuilder.navigation(
        startDestination = Destinations.AlgoContent.Map::class.java.name,
        route = Destinations.BottomNavDestination.Map::class.java.name,
        builder = {
            composable(route = Destinations.AlgoContent.Map::class.java.name) {
                // Videoboard is not registered in this host. It is reached through
                // mainNavController and shown outside the tabbed content. Its argument is
                // serialized to JSON and then Uri-encoded. Characters such as '/', '?' or '{'
                // inside the JSON would otherwise split the path or break route matching. Encoding
                // keeps the value as a single path segment.
                MapScreen(
                    onClickCameraEvent = {
                        mainNavController.navigate(
                            Destinations.Videoboard::class.java.name + "/" + Uri.encode(Gson().toJson(it))
                        )
                    },
                    onClickMapLegend = {
                        algoContentNavController.navigate(
                            Destinations.AlgoContent.Map.MapLegend::class.java.name + "/" + Uri.encode(Gson().toJson(it))
                        )
                    },
                    locationUtilities = locationUtilities,
                    mapMapViewWrapper = mapViewWrapper,
                    algoProfileViewModel = profileViewModel
                )
            }
            composable(
                route = Destinations.AlgoContent.Map.MapLegend::class.java.name + "/{args}",
                content = { AlgoContentMapLegend(it) }
            )
        }
    )
}

private fun camerasNavGraph(
    navGraphBuilder: NavGraphBuilder,
    mainNavController: NavController,
    authAction: KFunction1<AuthAction, Unit>,
    profileViewModel: AlgoProfileViewModel
) {
    // This graph has a single screen. Its Videoboard link builds the same encoded route as the map
    // tab.
    navGraphBuilder.navigation(
        startDestination = Destinations.AlgoContent.Cameras::class.java.name,
        route = Destinations.BottomNavDestination.Cameras::class.java.name,
        builder = {
            composable(route = Destinations.AlgoContent.Cameras::class.java.name) {
                CamerasScreen(
                    onClickCamera = {
                        mainNavController.navigate(
                            Destinations.Videoboard::class.java.name + "/" + Uri.encode(Gson().toJson(it))
                        )
                    },
                    authAction = authAction,
                    algoProfileViewModel = profileViewModel
                )
            }
        }
    )
}

private fun tripPlannerNavGraph(
    navGraphBuilder: NavGraphBuilder,
    mainNavController: NavController,
    locationUtilities: LocationUtilities,
    mapViewWrapper: MapViewWrapper,
    profileViewModel: AlgoProfileViewModel
) {
    // The bottom-nav entry is named Routing, but its nested graph starts at the TripPlanner
    // screen.
    navGraphBuilder.navigation(
        startDestination = Destinations.AlgoContent.TripPlanner::class.java.name,
        route = Destinations.BottomNavDestination.Routing::class.java.name,
        builder = {
            composable(route = Destinations.AlgoContent.TripPlanner::class.java.name) {
                TripPlannerScreen(
                    onClickCameraEvent = {
                        mainNavController.navigate(
                            Destinations.Videoboard::class.java.name + "/" + Uri.encode(Gson().toJson(it))
                        )
                    },
                    locationUtilities = locationUtilities,
                    tripPlannerMapViewWrapper = mapViewWrapper,
                    algoProfileViewModel = profileViewModel
                )
            }
        }
    )
}

private fun moreNavGraph(
    navGraphBuilder: NavGraphBuilder,
    mainNavController: NavController,
    algoContentNavController: NavHostController,
    authAction: KFunction1<AuthAction, Unit>,
    profileViewModel: AlgoProfileViewModel
) {
    navGraphBuilder.navigation(
        startDestination = Destinations.AlgoContent.More::class.java.name,
        route = Destinations.BottomNavDestination.More::class.java.name,
        builder = {
            composable(route = Destinations.AlgoContent.More::class.java.name) {
                MoreScreen(
                    authAction = authAction,
                    algoProfileViewModel = profileViewModel,
                    moreNavAction = { action ->
                        when (action) {
                            is MoreContentNavAction.GoToIntro -> {
                                // navigatedFromMoreTab = true is serialized into the Intro route's argument,
                                // so the Intro destination receives this flag in its encoded
                                // argument when opened from this tab. The payload is Uri-encoded
                                // for the same reason as the Videoboard route.
                                mainNavController.navigate(
                                    Destinations.Intro::class.java.name + "/" + Uri.encode(Gson().toJson(
                                        Destinations.Intro(navigatedFromMoreTab = true)
                                    ))
                                )
                            }
                            is MoreContentNavAction.GoToAboutAlgo -> {
                                // These sub-page routes carry no arguments. Each plain class-name
                                // string must match one of the composable routes registered below
                                // in this same builder.
                                algoContentNavController.navigate(
                                    Destinations.AlgoContent.More.AboutAlgo::class.java.name
                                )
                            }
                            is MoreContentNavAction.GoToDocuments -> {
                                algoContentNavController.navigate(
                                    Destinations.AlgoContent.More.Documents::class.java.name
                                )
                            }
                            is MoreContentNavAction.GoToExternalLinks -> {
                                algoContentNavController.navigate(
                                    Destinations.AlgoContent.More.ExternalLinks::class.java.name
                                )
                            }
                            is MoreContentNavAction.GoToTermsOfUse -> {
                                algoContentNavController.navigate(
                                    Destinations.AlgoContent.More.TermsOfUse::class.java.name
                                )
                            }
                            is MoreContentNavAction.GoToPrivacyPolicy -> {
                                algoContentNavController.navigate(
                                    Destinations.AlgoContent.More.PrivacyPolicy::class.java.name
                                )
                            }
                            is MoreContentNavAction.GoToTwitter -> {
                                algoContentNavController.navigate(
                                    Destinations.AlgoContent.More.Twitter::class.java.name
                                )
                            }
                            is MoreContentNavAction.GoToSponsors -> {
                                algoContentNavController.navigate(
                                    Destinations.AlgoContent.More.Sponsors::class.java.name
                                )
                            }
                        }
                    }
                )
            }
            composable(
                route = Destinations.AlgoContent.More.AboutAlgo::class.java.name,
                content = { AlgoContentAboutAlgo(it) }
            )
            composable(
                route = Destinations.AlgoContent.More.Documents::class.java.name,
                content = { AlgoContentDocuments(it) }
            )
            composable(
                route = Destinations.AlgoContent.More.ExternalLinks::class.java.name,
                content = { AlgoContentExternalLinks(it) }
            )
            composable(
                route = Destinations.AlgoContent.More.TermsOfUse::class.java.name,
                content = { AlgoContentTermsOfUse(it) }
            )
            composable(
                route = Destinations.AlgoContent.More.PrivacyPolicy::class.java.name,
                content = { AlgoContentPrivacyPolicy(it) }
            )
            composable(
                route = Destinations.AlgoContent.More.Twitter::class.java.name,
                content = { AlgoContentTwitter(it) }
            )
            composable(
                route = Destinations.AlgoContent.More.Sponsors::class.java.name,
                content = { AlgoContentSponsors(it) }
            )
        }
    )
}
