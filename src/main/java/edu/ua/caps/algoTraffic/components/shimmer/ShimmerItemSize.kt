package edu.ua.caps.algoTraffic.components.shimmer

import androidx.compose.ui.unit.Dp

//Shimmer Item Size
class ShimmerItemSize(override val width: Dp? = null, override val height: Dp? = null, override val aspectRatio: Float) :
  AspectRatio(width = width, height = height, aspectRatio = aspectRatio)
