/*
 * Holds an optional drawable resource id with an optional HERE map image.
 */
package edu.ua.caps.algoTraffic.models.local

import com.here.sdk.mapview.MapImage

data class HereImageAndImageResourceBundle(val drawableResource: Int?, val image: MapImage?)
