/*
 * Gives each position of a card in a grouped list its corner shape and outer padding, so stacked
 * cards read as one rounded section. Full is a lone card with every corner rounded and half
 * padding above and below. Top keeps only its upper rounding and top padding, Bottom only its
 * lower ones, and Middle is square with no vertical padding. The constant matching a card's place
 * in the run supplies both properties.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.map.search

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

import edu.ua.caps.algoTraffic.ui.theme.defaultViewPadding
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPaddingHalved
import edu.ua.caps.algoTraffic.ui.theme.roundedCornersListSectionShape

enum class PossibleShapes {
    Full {
        override val shape: Shape
            get() = roundedCornersListSectionShape

        override val cardPadding: PaddingValues
            get() = PaddingValues(defaultViewPadding, defaultViewPaddingHalved)
    },
    Top {
        override val shape: Shape
            get() =
                roundedCornersListSectionShape.copy(
                    bottomStart = CornerSize(0.dp),
                    bottomEnd = CornerSize(0.dp),
                )

        override val cardPadding: PaddingValues
            get() =
                PaddingValues(
                    start = defaultViewPadding,
                    top = defaultViewPaddingHalved,
                    end = defaultViewPadding,
                    bottom = 0.dp,
                )
    },
    Middle {

        // Square corners and zero vertical padding let a middle card sit flush against neighbours
        // on both sides.
        override val shape: Shape
            get() = RectangleShape

        override val cardPadding: PaddingValues
            get() = PaddingValues(horizontal = defaultViewPadding, vertical = 0.dp)
    },
    Bottom {
        override val shape: Shape
            get() =
                roundedCornersListSectionShape.copy(topStart = CornerSize(0.dp), topEnd = CornerSize(0.dp))

        override val cardPadding: PaddingValues
            get() =
                PaddingValues(
                    start = defaultViewPadding,
                    top = 0.dp,
                    end = defaultViewPadding,
                    bottom = defaultViewPaddingHalved,
                )

    };

    /**
     * Each constant implements these as getters, so a new shape or padding value is built on every
     * read.
     */
    abstract val shape: Shape
    abstract val cardPadding: PaddingValues
}
