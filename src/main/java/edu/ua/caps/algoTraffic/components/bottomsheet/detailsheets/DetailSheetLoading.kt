/*
 * Shows a circular loading spinner centred in whatever area the detail sheet gives it, backed by
 * the theme's surface colour.
 */
package edu.ua.caps.algoTraffic.components.bottomsheet.detailsheets

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

@Composable
fun DetailSheetLoading() {
    // The box takes all available space so the spinner can be aligned to its centre instead of its
    // top-start corner.
    Box(modifier = Modifier.fillMaxSize()) {
        CircularProgressIndicator(modifier = Modifier
            .background(MaterialTheme.colors.surface)
            .wrapContentSize().align(Alignment.Center))
    }
}
