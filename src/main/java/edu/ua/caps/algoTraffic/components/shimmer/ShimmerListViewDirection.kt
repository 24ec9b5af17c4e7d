package edu.ua.caps.algoTraffic.components.shimmer

//ShimmerList View Direction
enum class ShimmerListViewDirection {
    RowView,
    ColumnView
}
