/*
 * Draws one search result as a tappable card row: an optional icon, a title and subtitle, and a
 * trailing chevron. The caller's search text goes into getAnnotatedString for both the title and
 * the subtitle, together with one shared highlight style, so matches are marked the same way in
 * both lines. The whole padded area calls onItemClicked.
 */
package edu.ua.caps.algoTraffic.components.listsectional.items

import androidx.annotation.DrawableRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

import edu.ua.caps.algoTraffic.R
import edu.ua.caps.algoTraffic.components.bottomsheet.detailsheets.DetailSheetIconImage
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPadding
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPaddingHalved
import edu.ua.caps.algoTraffic.utilities.getAnnotatedString

/**
 * Elevation, background color, shape and the click callback have no defaults and must be supplied;
 * the title and subtitle sizes default to 16 and 14 sp.
 */
@Composable
fun ListSectionalMapSearchItem(
    modifier: Modifier = Modifier,
    @DrawableRes icon: Int? = null,
    iconUrl: String? = null,
    highlightString: String? = null,
    title: String? = null,
    titleTextSize: TextUnit = 16.sp,
    subtitle: String? = null,
    subtitleTextSize: TextUnit = 14.sp,
    elevation: Dp,
    backgroundColor: Color,
    shape: Shape,
    onItemClicked: () -> Unit
) {
    // With no keys, remember builds this SpanStyle once for this item and reuses it on
    // recomposition, instead of allocating a new style each time the item redraws.
    val highlightStyle = remember {
        SpanStyle(
            color = Color.Black,
            fontWeight = FontWeight.Bold,
            background = Color.Yellow
        )
    }

    // Only the Card receives the caller's modifier, so the caller's size and placement rules apply
    // to the card as a whole.
    Card(
        modifier = modifier,
        shape = shape,
        backgroundColor = backgroundColor,
        elevation = elevation,
    ) {
        // clickable comes before padding in the chain, so taps on the padding around the content
        // also fire onItemClicked.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .clickable(onClick = onItemClicked)
                .padding(
                    horizontal = defaultViewPadding,
                    vertical = defaultViewPaddingHalved
                )
        ) {
            // Title, and an Arrow
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The icon slot appears if either a drawable id or a URL is given; both are passed
                // on unchanged.
                if (iconUrl != null || icon != null) {
                    DetailSheetIconImage(
                        icon = icon,
                        iconUrl = iconUrl
                    )
                }

                // weight(1f) gives the text column whatever width the icon, spacer and chevron
                // leave, so long text wraps and the chevron stays at the end.
                Column(modifier = Modifier.weight(1f)) {
                    // Title (Bolding Search Letters)
                    if (title != null) {
                        // Each line is drawn only when its text is non-null; the title is bold and
                        // uses onBackground.
                        Text(
                            text = getAnnotatedString(
                                text = title,
                                highlightStyle = highlightStyle,
                                highlightText = highlightString
                            ),
                            color = MaterialTheme.colors.onBackground,
                            fontSize = titleTextSize,
                            fontWeight = FontWeight.Bold
                        )
                    }

                    // Subtitle (Bolding Search Letters)
                    if (subtitle != null) {
                        // Color.Unspecified lets the subtitle take its color from the text style
                        // or surrounding content color rather than a fixed one.
                        Text(
                            text =
                                getAnnotatedString(
                                    text = subtitle,
                                    highlightStyle = highlightStyle,
                                    highlightText = highlightString
                                ),
                            color = Color.Unspecified,
                            fontSize = subtitleTextSize
                        )
                    }
                }

                // Keeps a gap of defaultViewPadding between the text and the chevron.
                Spacer(modifier = Modifier.size(defaultViewPadding))

                // The chevron is drawn for every item, whatever the inputs.
                Icon(
                    painter = painterResource(id = R.drawable.ic_chevron_24),
                    contentDescription = "Arrow"
                )
            }
        }
    }
}
