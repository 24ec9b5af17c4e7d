/*
 * Lays out the landscape intro screen as a row: a column of topic titles on the left, edged by a
 * border, and on the right the current page's content stacked above a button section. The topic
 * column measures its own width into state, and that width then sizes both the dividers between
 * titles and the drawn border. On the first frame that width is zero, and a later pass corrects
 * it. currentPage decides which title is highlighted, which button label is shown and the page
 * position passed to the button section.
 */
package edu.ua.caps.algoTraffic.screens.intro.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension

import edu.ua.caps.algoTraffic.components.divider.DefaultDivider
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPadding
import edu.ua.caps.algoTraffic.utilities.endRectBorder

/**
 * The intro screen content landscape.
 *
 * @param currentPage the index of the page being shown
 * @param titles the topic titles, one per page
 * @param buttonTexts the button label for each page
 * @param onNavigate called when the button is pressed
 * @param content the content of the current page
 */
@Composable
fun IntroLandscape(
    currentPage: Int,
    titles: List<String>,
    buttonTexts: List<String>,
    onNavigate: () -> Unit,
    content: @Composable () -> Unit
) {
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    val systemInsets = WindowInsets.systemBars.asPaddingValues()
    // Without keys, remember keeps the insets read on first composition, so later inset changes do
    // not update these two spacings.
    val topSpacing = remember { systemInsets.calculateTopPadding() }
    val bottomSpacing = remember { systemInsets.calculateBottomPadding() }
    // Written by onSizeChanged below; each new size recomposes this function so the divider and
    // border widths follow the measured column width.
    var topicWidth by remember { mutableStateOf(IntSize.Zero) }

    Row(
        Modifier
            .fillMaxSize()
            .background(MaterialTheme.colors.background),
        Arrangement.Start,
        Alignment.Top
    ) {
        IntroLandscapeTopics(
            currentTopic = currentPage,
            topics = titles,
            dividerWidth = with(density) { topicWidth.width.toDp() },
            modifier = Modifier
                .wrapContentWidth()
                .fillMaxHeight()
                .onSizeChanged { topicWidth = it }
                .endRectBorder(
                    borderWidth = 5f,
                    width = topicWidth.width.toFloat(),
                    height = with(density) {
                        // The border height is the full screen height minus the system bar insets,
                        // in pixels; for example 400dp at density 2 is 800px, minus a 24dp top
                        // inset (48px) and no bottom inset gives 752px.
                        config.screenHeightDp.dp.toPx() -
                            topSpacing.toPx() -
                            bottomSpacing.toPx()
                    }
                )
        )

        // weight(1f) gives this section all the width left over after the topic column has taken
        // its wrapped width.
        ConstraintLayout(
            modifier = Modifier
                .fillMaxHeight()
                .weight(1f)
        ) {
            val (contentSection, buttonSection) = createRefs()

            Box(
                Modifier
                    .fillMaxWidth()
                    .constrainAs(contentSection) {
                        // fillToConstraints makes the content take exactly the space between the
                        // parent top and the button section's top, so the button keeps its own
                        // height and the content absorbs the rest.
                        width = Dimension.fillToConstraints
                        height = Dimension.fillToConstraints
                        top.linkTo(parent.top)
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                        bottom.linkTo(buttonSection.top)
                    },
            ) {
                content()
            }

            // Pinned to the parent bottom with wrapped height. The label is looked up by
            // currentPage and falls back to "Next" when buttonTexts has no entry at that index,
            // while totalPages comes from titles, not buttonTexts.
            IntroButtonSection(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(defaultViewPadding)
                    .constrainAs(buttonSection) {
                        width = Dimension.fillToConstraints
                        top.linkTo(contentSection.bottom)
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                        bottom.linkTo(parent.bottom)
                    },
                totalPages = titles.size,
                currentPage = currentPage,
                buttonText = buttonTexts.getOrNull(currentPage) ?: "Next",
                onButtonClick = { onNavigate() }
            )
        }
    }
}

/**
 * The topic section for landscape
 *
 * @param currentTopic the index of the highlighted topic
 * @param topics the topic titles
 * @param dividerWidth the width of the dividers between topics
 * @param modifier the modifier for the list
 */
@Composable
private fun IntroLandscapeTopics(
    currentTopic: Int,
    topics: List<String>,
    dividerWidth: Dp,
    modifier: Modifier
) {
    LazyColumn(modifier) {
        // Each topic is preceded by a divider and the last one is also followed by one, so n
        // topics draw n + 1 dividers; an empty list draws nothing.
        itemsIndexed(
            items = topics,
        ) { index, topic ->
            DefaultDivider(Modifier.width(dividerWidth))

            // Only the entry whose index equals currentTopic is highlighted; an out-of-range index
            // highlights none.
            IntroTopicItem(
                text = topic,
                selected = index == currentTopic
            )

            if (topics.lastIndex == index) {
                DefaultDivider(Modifier.width(dividerWidth))
            }
        }
    }
}

/**
 * The topic item for landscape
 *
 * @param text the topic title
 * @param selected whether the topic is the current one
 */
@Composable
private fun IntroTopicItem(
    text: String,
    selected: Boolean,
) {
    val fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal
    // Unselected titles use gray at 60 percent alpha instead of the theme's onBackground color,
    // and normal weight instead of bold.
    val color = if (selected) MaterialTheme.colors.onBackground else Color.Gray.copy(alpha = 0.6f)

    Text(text, Modifier.padding(defaultViewPadding),
        color = color, fontWeight = fontWeight)
}
