/*
 * Lays out one portrait intro page in a ConstraintLayout, with an optional bold title at the top,
 * a button row pinned to the bottom and the caller's content stretched between them. The title is
 * kept in remembered state and refreshed from titles by a LaunchedEffect keyed on currentPage. The
 * button label is read straight from buttonTexts on each composition. The button only calls
 * onNavigate, so the caller decides how currentPage changes.
 */
package edu.ua.caps.algoTraffic.screens.intro.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPadding

/**
 * currentPage indexes both lists. An index past the end of titles gives an empty title, which
 * drops the title section, and an index past the end of buttonTexts gives the label "Next".
 */
@Composable
fun IntroPortrait(
    currentPage: Int,
    titles: List<String>,
    buttonTexts: List<String>,
    onNavigate: () -> Unit,
    content: @Composable() () -> Unit
) {
    var title by remember { mutableStateOf("") }
    // The effect runs after composition, so on the frame where a new page first appears the
    // previous title, or none on first display, is still shown.
    LaunchedEffect(currentPage) {
        title = titles.getOrNull(currentPage) ?: ""
    }
    ConstraintLayout(modifier = Modifier
        .fillMaxSize()
        .background(MaterialTheme.colors.background)) {
        val (titleSection, contentSection, buttonSection) = createRefs()

        if(title.isNotEmpty()) {
            IntroPortraitTitleSection(
                title = title, modifier = Modifier
                    .fillMaxWidth()
                    .padding(defaultViewPadding)
                    .constrainAs(titleSection) {
                        top.linkTo(parent.top)
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                    })
        }

        IntroPortraitContentSection(
            modifier = Modifier
                .fillMaxWidth()
                .constrainAs(contentSection) {
                    // With top and bottom both linked, fillToConstraints makes the content take
                    // exactly the height left between the title (or the parent top) and the button
                    // row.
                    height = Dimension.fillToConstraints
                    width = Dimension.fillToConstraints
                    // This repeats the check that decides whether the title is drawn, so the
                    // content never anchors to a title section that was not composed.
                    if (title.isNotEmpty()) {
                        top.linkTo(titleSection.bottom)
                    } else {
                        top.linkTo(parent.top)
                    }
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                    bottom.linkTo(buttonSection.top)
                }, content = content
        )

        // The page count comes from titles, not buttonTexts, so titles needs one entry per page
        // even when buttonTexts is shorter.
        val totalPages = titles.size
        // For example, with three buttonTexts and currentPage 3, getOrNull returns null and the
        // button shows "Next".
        val currentButtonText = buttonTexts.getOrNull(currentPage) ?: "Next"

        IntroButtonSection(
            modifier = Modifier
                .fillMaxWidth()
                .padding(defaultViewPadding)
                .constrainAs(buttonSection) {
                    bottom.linkTo(parent.bottom)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                },
            totalPages = totalPages,
            currentPage = currentPage,
            buttonText = currentButtonText,
            onButtonClick = { onNavigate() }
        )
    }
}

@Composable
private fun IntroPortraitTitleSection(title: String, modifier: Modifier) {
    Text(
        text = title,
        modifier = modifier,
        color = MaterialTheme.colors.onBackground,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.h5
    )
}

@Composable
private fun IntroPortraitContentSection(
    modifier: Modifier,
    content: @Composable() () -> Unit
) {
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        content()
    }
}
