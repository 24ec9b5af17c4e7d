/*
 * Column content for a Location Services settings row. The help text reads On only when every
 * permission in LocationUtilities.LIST_OF_LOCATION_PERMISSIONS is granted, and Off otherwise. A
 * click passes the current context to OutOfAppNavigation.goToAppSettings.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.more

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.rememberMultiplePermissionsState
import edu.ua.caps.algoTraffic.components.listsectional.items.ListSectionalSettingItem
import edu.ua.caps.algoTraffic.navigation.OutOfAppNavigation
import edu.ua.caps.algoTraffic.utilities.LocationUtilities

/**
 * The opt-in is required because rememberMultiplePermissionsState belongs to Accompanist's
 * experimental permissions API.
 */
@OptIn(ExperimentalPermissionsApi::class)
val MoreScreenLambda1: @Composable ColumnScope.() -> Unit = {
    val context = LocalContext.current
    val multiplePermissionsState = rememberMultiplePermissionsState(permissions = LocationUtilities.LIST_OF_LOCATION_PERMISSIONS)

    ListSectionalSettingItem(
        "Location Services",
        itemHelpText = if(multiplePermissionsState.allPermissionsGranted) "On" else "Off",
        onClick = {
            OutOfAppNavigation.goToAppSettings(context)
        }
    )
}
