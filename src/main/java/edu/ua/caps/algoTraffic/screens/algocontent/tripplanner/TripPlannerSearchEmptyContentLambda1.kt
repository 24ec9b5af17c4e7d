package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner

import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import edu.ua.caps.algoTraffic.ui.theme.iconColor

/**
 * Back arrow fixed at 24dp and tinted with the theme's iconColor; screen readers announce "Back".
 * Held in a val, so one lambda instance is shared.
 */
internal val tripPlannerSearchBackIcon: @Composable () -> Unit = {
                    Icon(
                        imageVector = Icons.Rounded.ArrowBack,
                        contentDescription = "Back",
                        modifier = Modifier.size(24.dp),
                        tint = iconColor
                    )
                }
