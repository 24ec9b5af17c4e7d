/*
 * Draws the bottom navigation bar for the four main tabs and drives the NavHostController. It
 * highlights the tab whose route appears in the current destination's hierarchy. On a tap it
 * navigates to that tab's route, saving and restoring per-tab back stacks.
 */
package edu.ua.caps.algoTraffic.navigation

import androidx.compose.material.BottomNavigation
import androidx.compose.material.BottomNavigationItem
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.res.painterResource
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import edu.ua.caps.algoTraffic.navigation.navdestinations.Destinations
import edu.ua.caps.algoTraffic.ui.theme.algoGreen
import edu.ua.caps.algoTraffic.ui.theme.iconColor

/**
 * The bottom bar over the four tabs. Each tab's route is its BottomNavDestination's class name,
 * the route of that tab's nested graph in AlgoContentNavGraph.
 */
@Composable
fun BottomNav(navController: NavHostController) {
    val tabs = listOf(
        Destinations.BottomNavDestination.Map,
        Destinations.BottomNavDestination.Cameras,
        Destinations.BottomNavDestination.Routing,
        Destinations.BottomNavDestination.More,
    )
    // Reading the back stack entry as state recomposes the bar on every destination change, so the
    // highlight follows back presses as well as taps.
    val backStackEntry by navController.currentBackStackEntryAsState()
    BottomNavigation(backgroundColor = MaterialTheme.colors.surface) {
        tabs.forEach { tab ->
            val route = tab::class.java.name
            // Checking the whole hierarchy keeps a tab highlighted while any screen inside its
            // nested graph is showing, not only the graph's start screen.
            BottomNavigationItem(
                selected = backStackEntry?.destination?.hierarchy?.any { it.route == route } == true,
                onClick = {
                    navController.navigate(route) {
                        // One copy of each tab on the stack; a tab keeps its own back stack.
                        popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                        // Tapping the tab already shown reuses its entry instead of stacking
                        // another. Returning to a tab reinstates the screens saved when popUpTo
                        // cleared it.
                        launchSingleTop = true
                        restoreState = true
                    }
                },
                icon = { Icon(painterResource(id = tab.icon), contentDescription = tab.title) },
                label = { Text(text = tab.title.orEmpty()) },
                selectedContentColor = algoGreen,
                unselectedContentColor = iconColor,
            )
        }
    }
}
