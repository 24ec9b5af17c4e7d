package edu.ua.caps.algoTraffic.screens.algocontent.more.aboutalgo

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString

import edu.ua.caps.algoTraffic.components.text.scrollable.GradientEdge
import edu.ua.caps.algoTraffic.components.text.scrollable.VerticalScrollableText
import edu.ua.caps.algoTraffic.components.topappbar.DefaultTopAppBar
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPadding
import edu.ua.caps.algoTraffic.utilities.findActivity

/**
 * Generic composable for info screens such as the privacy policy and terms and conditions,
 * showing a header with a back action and scrollable content
 *
 * @param headerText String to display at the header
 * @param contentText AnnotatedString to display content
 * @param modifier Modifier for the column holding the header and content text
 */
@Composable
fun TermsAndPolicySection(
    headerText: String,
    contentText: AnnotatedString,
    modifier: Modifier,
){
    // The context is read here because composition locals can only be read during composition, not
    // inside the click lambda.
    val context = LocalContext.current
    // The same color is used for the gradient edge and the scroll area background, so the fade
    // blends into the background.
    val backgroundColor = MaterialTheme.colors.surface

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ){
        DefaultTopAppBar( headerText ){
            // findActivity may return null, in which case the back tap does nothing.
            val activity = context.findActivity()
            activity?.onBackPressed()
        }

        val edge = GradientEdge(
            color = backgroundColor
        )
        // weight(1f) gives the text the height left below the top bar, so long content scrolls
        // inside that space.
        VerticalScrollableText(
            contentText,
            modifier = Modifier
                .weight(1f)
                .background( backgroundColor ),
            textModifier = Modifier.padding( defaultViewPadding ),
            gradientEdge = edge,
            color = MaterialTheme.colors.onBackground
        )
    }

}
