/*
 * Holds a sign's optional background and glyph colors for serialization.
 */
package edu.ua.caps.algoTraffic.models.traffic

import kotlinx.serialization.Serializable

@Serializable
data class ATSignStyle(
    val backgroundColor: ATColor?,
    val glyphColor: ATColor?
) {
}
