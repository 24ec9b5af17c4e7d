/*
 * Stores optional width and height with a width-to-height ratio, deriving a missing dimension from
 * the other.
 */
package edu.ua.caps.algoTraffic.components.shimmer

import androidx.compose.ui.unit.Dp

//Shimmer Item Aspect Ratio
open class AspectRatio(open val width: Dp? = null, open val height: Dp? = null, open val aspectRatio: Float) {

    fun getWidthValue(): Dp? {

        if (this.width != null) {
            return this.width
        } else {
            //derived from height and aspectRatio
            try {
                // Height 50 dp at ratio 2 gives 100 dp; with no height either, the !! failure is
                // caught and null is returned.
                return Dp(this.height!!.value * this.aspectRatio)
            } catch (error: Exception) {}
        }
        return null
    }

    fun getHeightValue(): Dp? {

        if (this.height != null) {
            return this.height
        } else {
            //derived from width and aspectRatio
            try {
                // Width 100 dp at ratio 2 gives 50 dp.
                return Dp(this.width!!.value / this.aspectRatio)
            } catch (error: Exception) {}
        }
        return null
    }

    fun getAspectRatioValue(): Float {
        return this.aspectRatio
    }
}
