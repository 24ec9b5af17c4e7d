/*
 * Supplies the fixed content for the trip planner intro page: two entries, "Know Before You Go"
 * and "See Road Conditions", each with an icon, a literal title and a resource-backed subtext.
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

internal object ComposableSingletonsIntroTripPlannerScreenKt {
  /**
   * Both entries render inside one lazy list item, separated by one square spacer of twice
   * defaultViewPadding.
   */
  internal val lambda1: @Composable LazyItemScope.() -> Unit = {
      IntroItem(
          R.drawable.ic_waypoint_map,
          "Know Before You Go",
          stringResource(R.string.intro_trip_planner_know_before_you_go_subtext)
      )
      Spacer(Modifier.size(defaultViewPadding * 2))
      IntroItem(
          R.drawable.ic_intro_video_camera,
          "See Road Conditions",
          stringResource(R.string.intro_trip_planner_road_conditions_subtext)
      )
  }
}
