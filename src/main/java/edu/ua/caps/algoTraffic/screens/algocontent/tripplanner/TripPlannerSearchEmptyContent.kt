package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPadding

/**
 * Search page shown while neither field is being searched: only the back button, which calls
 * onClickBackdropBackButton.
 */
@Composable
fun TripPlannerSearchEmptyContent(
    onClickBackdropBackButton: () -> Unit
) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The same 32dp round touch target as the search bar's back button.
        Box(
            contentAlignment = Alignment.Center,
            modifier = Modifier
                .padding(defaultViewPadding)
                .size(32.dp)
                .clip(CircleShape)
                .clickable { onClickBackdropBackButton() }
        ) {
            tripPlannerSearchBackIcon()
        }
    }
}
