package edu.ua.caps.algoTraffic.components.text.scrollable

import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.ScrollState
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import edu.ua.caps.algoTraffic.components.scrollbar.drawVerticalScrollbar

/**
 * VerticalScrollableText displays a text that •scrolls vertically•.
 * The modifier is where you really *need* to define the SIZE (i.e., don't use Fill!)
 *
 * @param [text] AnnotatedString.The text to display.
 * @param [modifier] Modifier.The modifier to apply to the layout.
 * @param [textModifier] Modifier.The modifier to apply to the text.
 * @param [gradientEdge] [GradientEdge] Configure the gradient edge at the top and bottom.
 * @param [color] Color.The text color is Unspecified by default.
 * @param [fontSize] TextUnit.The text size is Unspecified by default.
 * @param [fontWeight] FontWeight.The text weight is null by default.
 * @param [letterSpacing] TextUnit.The letter spacing is Unspecified by default.
 * @param [textDecoration] TextDecoration.The text decoration is null by default.
 * @param [textAlign] TextAlign.The text alignment is null by default.
 * @param [lineHeight] TextUnit.The line height is Unspecified by default.
 * @param [overflow] TextOverflow.The text overflow is Clip by default.
 * @param [softWrap] Boolean.Soft wrap is enabled by default.
 * @param [onTextLayout] Callback invoked when the text layout is computed.
 * @param [style] TextStyle.The text style is LocalTextStyle by default.
 */

@Composable
fun VerticalScrollableText(
    text: AnnotatedString,

    modifier: Modifier = Modifier,
    textModifier: Modifier = Modifier,

    gradientEdge: GradientEdge,

    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontWeight: FontWeight? = null,
    letterSpacing: TextUnit = TextUnit.Unspecified,
    textDecoration: TextDecoration? = null,
    textAlign: TextAlign? = null,

    lineHeight: TextUnit = TextUnit.Unspecified,

    overflow: TextOverflow = TextOverflow.Clip,

    softWrap: Boolean = true,

    onTextLayout: (TextLayoutResult) -> Unit = {},

    style: TextStyle = LocalTextStyle.current,
) {
    // One state drives the fade, the scrollbar and the scroll, so all three track the same offset.
    val scrollableState = rememberScrollState()
    // The fade and the scrollbar come before verticalScroll, so they draw in the Box's fixed
    // bounds instead of moving with the text. The Box needs a bounded height from modifier;
    // otherwise it grows to fit the text, maxValue stays 0 and nothing scrolls.
    Box(modifier = modifier
            .verticalFadingEdge(scrollableState, gradientEdge.length, gradientEdge.color)
            .drawVerticalScrollbar(scrollableState)
            .verticalScroll(scrollableState),
        contentAlignment = Alignment.TopStart) {
        Text(
        text = text,
        modifier = textModifier,

        color = color,
        fontSize = fontSize,
        fontWeight = fontWeight,
        letterSpacing = letterSpacing,
        textDecoration = textDecoration,
        textAlign = textAlign,

        lineHeight = lineHeight,

        overflow = overflow,
        softWrap = softWrap,
        onTextLayout = onTextLayout,
        style = style
    )
    }
}

/**
 * Fades the top and bottom edges into [edgeColor] (the theme background when null),
 * growing with the scrolled distance up to [length].
 */
private fun Modifier.verticalFadingEdge(
    scrollState: ScrollState,
    length: Dp,
    edgeColor: Color? = null
) = composed {

    // This is resolved inside composed because MaterialTheme.colors needs a composition.
    val localColor = edgeColor ?: MaterialTheme.colors.background

    // scrollState.value is read only at draw time, so scrolling redraws without recomposing. The
    // block is rebuilt only when a key changes.
    val onVarChanged =
        remember(length, scrollState, localColor) {
            fun ContentDrawScope.() {
                val lengthPx = length.toPx()
                val hasTopScrolled = scrollState.value
                // This is the distance still left to scroll. It is 0 at the bottom, or when the
                // text fits, which hides the bottom fade.
                val hasEndScrolled = scrollState.maxValue - scrollState.value
                // The fade grows with the scrolled distance and stops at lengthPx. With lengthPx
                // 32, a 10px scroll gives a 10px fade and a 100px scroll gives 32px. At the top it
                // is 0, so no fade shows.
                val topEdgeHeight = (hasTopScrolled / lengthPx).coerceAtMost(1f) * lengthPx
                val endEdgeHeight = lengthPx * (hasEndScrolled / lengthPx).coerceAtMost(1f)
                // The content is drawn first so the gradients paint over the text.
                drawContent()
                drawRect(
                    brush = Brush.verticalGradient(
                        colors = listOf(localColor, Color.Transparent),
                        startY = 0f,
                        endY = topEdgeHeight
                    ),
                    size = Size(size.width, topEdgeHeight)
                )
                // No size is passed, so the rect runs from topLeft to the bottom edge.
                drawRect(
                    brush = Brush.verticalGradient(
                        colors = listOf(Color.Transparent, localColor),
                        startY = size.height - endEdgeHeight,
                        endY = size.height
                    ),
                    topLeft = Offset(0f, size.height - endEdgeHeight)
                )
            }
        }
    Modifier.drawWithContent(onVarChanged)
}
