/*
 * Renders a traffic message sign as a black card of text pages, with a dot indicator when it has
 * more than one page. PagedMessageBoard builds a PagedMessageBoardState for each sign and reads
 * its totalPages, currentPage and inTransitionPhase to decide what to draw. Each page is drawn
 * line by line through FlashingText, which fades a line from its FlashingTextState's isVisible
 * flag and the page transition flag. Both the page state and each line state are stopped when
 * replaced or disposed, and a missing sign, state, page or line list falls back to a blank board.
 */
package edu.ua.caps.algoTraffic.components.messageboards

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Card
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import edu.ua.caps.algoTraffic.components.indicators.DotsIndicator
import edu.ua.caps.algoTraffic.models.traffic.ATMessageSign
import edu.ua.caps.algoTraffic.models.traffic.ATMessageSignPage
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPadding
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPaddingHalved
import edu.ua.caps.algoTraffic.ui.theme.messageBoardColor
import edu.ua.caps.algoTraffic.ui.theme.messageBoardTextStyle
import edu.ua.caps.algoTraffic.ui.theme.roundedCornersCameraShape

@Composable
fun PagedMessageBoard(messageSign: ATMessageSign? = null) {

    // Read here during composition, because composition locals cannot be read inside the
    // LaunchedEffect coroutine that builds the state.
    val context = LocalContext.current

    // Remembered so the holder survives recomposition; it stays null until the effect below runs
    // after composition, so the board first draws blank.
    val pagedMessageState = remember {
        mutableStateOf<PagedMessageBoardState?>(null)
    }

    // Create the message board state for the current sign.
    LaunchedEffect(messageSign) {
        // A null sign yields a null state, which sends the card to the blank board below.
        pagedMessageState.value = messageSign?.let { nonNullMessageSign ->
            PagedMessageBoardState(context, nonNullMessageSign)
        }
    }

    // A replaced state stops paging, and so does the current one when the board leaves the screen.
    val boardState = pagedMessageState.value
    DisposableEffect(boardState) {
        onDispose { boardState?.stopPageTimers() }
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(defaultViewPadding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // A null state counts as zero pages, and one page also fails this check, so dots appear
        // only for two or more pages.
        if ((pagedMessageState.value?.totalPages ?: 0) > 1) {
            DotsIndicator(
                totalDots = pagedMessageState.value?.totalPages ?: 0,
                selectedIndex = pagedMessageState.value?.currentPage ?: 0,
                selectedColor = Color.Gray,
                unselectedColor = Color.Gray.copy(alpha = 0.6f),
            )

            Spacer(Modifier.size(defaultViewPaddingHalved))
        }

        Card(
            modifier = Modifier
                .fillMaxWidth(),
            shape = roundedCornersCameraShape,
            backgroundColor = Color.Black,
            border = BorderStroke(2.dp, Color.DarkGray)
        ) {
            // Both the sign and its state must exist; a null or empty page list draws a blank
            // board instead of indexing into it.
            if (messageSign != null && pagedMessageState.value != null) {
                if (messageSign.pages.isNullOrEmpty()) {
                    // No pages to show, so show a blank board
                    ShowBlankMessageBoard()

                } else {
                    // Show current message board page
                    messageSign.pages[pagedMessageState.value?.currentPage ?: 0]?.let { nonNullMessagePage ->
                        PagedMessageBoardPage(
                            messagePage = nonNullMessagePage,
                            modifier = Modifier
                                .fillMaxWidth()
                                .wrapContentHeight()
                                .padding(defaultViewPadding),
                            inTransitionPhase = pagedMessageState.value?.inTransitionPhase ?: false
                        )
                    }
                }

            } else {
                ShowBlankMessageBoard()
            }
        }
    }
}


/**
 * Draws one page as a column of FlashingText lines, passing inTransitionPhase to every line so all
 * of them hide together during a page change; alignment falls back from the line to the page to
 * left.
 */
@Composable
private fun PagedMessageBoardPage(
    messagePage: ATMessageSignPage?,
    modifier: Modifier,
    inTransitionPhase: Boolean = false
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        if (messagePage == null) {
            ShowBlankMessageBoardPage()

        } else if (messagePage.lines == null) {
            ShowBlankMessageBoardPage()

        } else {
            // Loop through and show each line on this page
            messagePage.lines.forEachIndexed { index, messageLine ->
                // Use the line's text, an empty string if it has none, or a line break if the line is missing
                val lineText = messageLine?.let { it.text ?: "" } ?: "\n"

                // For every line besides the last, add a new line character.
                val suffixedLineText = if (index < messagePage.lines.size - 1) {
                    "$lineText\n"
                } else {
                    // The last line gets no suffix; e.g. lines [A, null, C] become "A\n", "\n\n"
                    // and "C", so a missing line still takes a row.
                    lineText
                }

                // Show the line as flashing text
                FlashingText(
                    text = suffixedLineText,
                    textAlign = messageLine?.alignment?.textAlignment
                        ?: messagePage.alignment?.textAlignment ?: TextAlign.Left,
                    FlashingTextState(messageLine?.flashOnSeconds, messageLine?.flashOffSeconds),
                    inTransitionPhase = inTransitionPhase
                )
            }
        }
    }
}


/**
 * Uses the same padded layout as a real page, so the card keeps its shape when there is nothing to
 * show.
 */
@Composable
fun ShowBlankMessageBoard() {
    PagedMessageBoardPage(
        messagePage = null,
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(defaultViewPadding),
        inTransitionPhase = false,
    )
}


/**
 * Draws two lines with no flash timings, so a blank card keeps text-line height instead of
 * collapsing.
 */
@Composable
fun ShowBlankMessageBoardPage() {
    // Show one line with a line break
    FlashingText("\n", null, FlashingTextState(null, null), inTransitionPhase = false)

    // Show next line with empty text
    FlashingText("", null, FlashingTextState(null, null), inTransitionPhase = false)
}


@Composable
fun FlashingText(text: String, textAlign: TextAlign? = null, flashingTextState: FlashingTextState, inTransitionPhase: Boolean = false) {

    // The target is 1 only while the line is visible and no page transition runs;
    // animateFloatAsState animates toward each new target instead of jumping.
    val flashingTextAlphaState = animateFloatAsState(
        if (flashingTextState.isVisible.value && !inTransitionPhase) {
            1F
        } else {
            0F
        }
    )

    // SideEffect runs after every successful composition, so this call repeats on each
    // recomposition, including the animation frames described below.
    SideEffect {
        flashingTextState.initiateFlashSequence()
    }

    // A replaced state stops flashing, and so does the current one when the line leaves the screen.
    DisposableEffect(flashingTextState) {
        // Line states are built inline in PagedMessageBoardPage, so each recomposition of a page
        // passes a new state and this stops the old one.
        onDispose { flashingTextState.stopFlashSequence() }
    }

    Text(
        text = text,
        modifier = Modifier.fillMaxWidth(),
        color = messageBoardColor.copy(flashingTextAlpha(flashingTextAlphaState)),
        textAlign = textAlign,
        style = messageBoardTextStyle,
    )
}


/**
 * Reading the value during FlashingText's composition makes it recompose on every animation frame
 * of the alpha.
 */
private fun flashingTextAlpha(flashingTextAlpha: State<Float>): Float {
    return flashingTextAlpha.value
}
