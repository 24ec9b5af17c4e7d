/*
 * Supplies the fixed content for the welcome intro page. It lists three entries, one each for map,
 * trip planner and cameras, with a literal title and a subtext read from string resources. The
 * same camera and waypoint icons reappear on the trip planner and cameras pages.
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

internal object ComposableSingletonsIntroWelcomeScreenKt {
  /**
   * All three entries and the two spacers between them form a single lazy list item, so they
   * scroll together.
   */
  internal val lambda1: @Composable LazyItemScope.() -> Unit = {
      IntroItem(
          R.drawable.ic_intro_marker,
          "Map",
          stringResource(R.string.intro_welcome_map_subtext)
      )
      Spacer(Modifier.size(defaultViewPadding * 2))
      IntroItem(
          R.drawable.ic_waypoint_map,
          "Trip Planner",
          stringResource(R.string.intro_welcome_trip_planner_subtext)
      )
      Spacer(Modifier.size(defaultViewPadding * 2))
      IntroItem(
          R.drawable.ic_intro_video_camera,
          "Cameras",
          stringResource(R.string.intro_welcome_cameras_subtext)
      )
  }
}
