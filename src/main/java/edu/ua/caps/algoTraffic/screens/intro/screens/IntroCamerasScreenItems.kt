/*
 * Supplies the one fixed entry for the cameras intro page, with an icon, a literal title and a
 * resource-backed subtext.
 */
package edu.ua.caps.algoTraffic.screens.intro.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import edu.ua.caps.algoTraffic.R
import edu.ua.caps.algoTraffic.components.intro.IntroItem

internal object IntroCamerasScreenItems {
  /**
   * A LazyItemScope extension, so IntroCamerasScreen can pass it straight into item().
   */
  internal val trafficCamerasItem: @Composable LazyItemScope.() -> Unit = {
      IntroItem(
          R.drawable.ic_intro_video_camera,
          "Traffic Cameras",
          stringResource(R.string.intro_cameras_trafficCameras_subtext)
      )
  }
}
