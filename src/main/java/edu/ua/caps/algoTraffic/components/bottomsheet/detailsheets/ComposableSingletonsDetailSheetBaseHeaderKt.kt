package edu.ua.caps.algoTraffic.components.bottomsheet.detailsheets

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.runtime.Composable

/**
 * Singleton object, so the close-icon lambda is built once and shared by every caller.
 */
object `ComposableSingletons$DetailSheetBaseHeaderKt` {
    // Close icon content shown in the detail sheet header
    internal var lambda_1: @Composable () -> Unit = {
        Icon(Icons.Rounded.Close, "Close")
    }
}
