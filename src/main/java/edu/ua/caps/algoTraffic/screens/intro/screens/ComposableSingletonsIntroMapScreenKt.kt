/*
 * Supplies the fixed content for the map intro page as a single composable block. The block shows
 * four feature entries: map layers, search, legend and near me. Each entry is an icon, a literal
 * title and a subtext read from string resources.
 */
package edu.ua.caps.algoTraffic.screens.intro.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import edu.ua.caps.algoTraffic.R
import edu.ua.caps.algoTraffic.components.intro.IntroItem
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPadding

internal object ComposableSingletonsIntroMapScreenKt {
  /**
   * Being a LazyItemScope extension, this is meant to be the content of one lazy list item, so all
   * four entries and their spacers scroll as a single item. Each spacer is defaultViewPadding * 2
   * in both width and height.
   */
  internal val lambda1: @Composable LazyItemScope.() -> Unit = {
      IntroItem(
          R.drawable.ic_intro_layers,
          "Map Layers",
          stringResource(R.string.intro_map_mapLayers_subtext)
      )
      Spacer(Modifier.size(defaultViewPadding * 2))
      IntroItem(
          R.drawable.ic_intro_search,
          "Search",
          stringResource(R.string.intro_map_search_subtext)
      )
      Spacer(Modifier.size(defaultViewPadding * 2))
      IntroItem(
          R.drawable.ic_intro_help,
          "Legend",
          stringResource(R.string.intro_map_legend_subtext)
      )
      Spacer(Modifier.size(defaultViewPadding * 2))
      IntroItem(
          R.drawable.ic_intro_target,
          "Near Me",
          stringResource(R.string.intro_map_nearMe_subtext)
      )
  }
}
