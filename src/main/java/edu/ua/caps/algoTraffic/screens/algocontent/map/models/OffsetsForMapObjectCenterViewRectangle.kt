package edu.ua.caps.algoTraffic.screens.algocontent.map.models

/**
 * POJO to keep track of certain views in MapFragment that are necessary to locate when figuring out
 * equivalent Offsets of MapObjects to send to [com.here.sdk.mapviewlite.MapScene.setLookAt] so
 * that when a user taps a map marker and the bottom sheet appears, the marker is visually
 * centered in the part of the mapView that remains unobscured. In addition to the location
 * of the SearchBar and TouchPad (which is one value), it's also necessary to know the height
 * of the bottom sheet when it's fully expanded, so we can determine how much padding, in pixels,
 * to provide to the top of the bottom sheet. Because our bottom sheet will have a variable
 * height based on the MapScreenViewData that's thrown at it, the padding will have to be
 * dynamically set after a ViewTreeObserver figures out what the final height of the
 * bottom sheet will end up being, based on the EpoxyRecyclerView's height + bottomsheetHeight
 */
data class OffsetsForMapObjectCenterViewRectangle(
    var heightOfSearchBarInPixels: Int = 0,
    var heightOfBottomSheetPaddingInPixels: Int = 0
)
