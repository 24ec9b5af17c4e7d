package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.runtime.Composable

/**
 * Close icon at the Icon default size and tint; screen readers announce "Close".
 */
internal val tripPlannerSearchCloseIcon: @Composable () -> Unit = {
                    Icon(
                        imageVector = Icons.Rounded.Close,
                        contentDescription = "Close"
                    )
                }
