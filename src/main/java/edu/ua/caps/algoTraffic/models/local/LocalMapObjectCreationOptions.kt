/*
 * Describes, as a closed set of variants, what to build for one map object. Each shape variant
 * pairs a spatialk Geometry with HERE SDK styling for a selected and an unselected state. The
 * collection variant nests further options, so a mixed group forms a tree. Because the class is
 * sealed, a when over it can cover every variant without an else branch.
 */
package edu.ua.caps.algoTraffic.models.local

import com.here.sdk.core.Color
import com.here.sdk.mapview.MapImage

import io.github.dellisd.spatialk.geojson.Geometry

sealed class LocalMapObjectCreationOptions {
    /**
     * Children may be collections themselves, so nesting can go to any depth, and the type allows
     * an empty list.
     */
    class CreateGeometryCollection(
        val listOfLocalMapObjectCreationOptions: List<LocalMapObjectCreationOptions>
    ) : LocalMapObjectCreationOptions()

    /**
     * The geometry may be null. The four selected fields and four unselected fields form two
     * parallel styles, and only the polygon variants carry fill colors.
     */
    class CreateMultiPolygon(
        val geometry: Geometry?,
        val selectedZIndex: Int,
        val selectedLineWidth: Double,
        val selectedLineColor: Color,
        val selectedFillColor: Color,
        val unselectedZIndex: Int,
        val unselectedLineWidth: Double,
        val unselectedLineColor: Color,
        val unselectedFillColor: Color
    ) : LocalMapObjectCreationOptions()

    class CreatePolygon(
        val geometry: Geometry?,
        val selectedZIndex: Int,
        val selectedLineWidth: Double,
        val selectedLineColor: Color,
        val selectedFillColor: Color,
        val unselectedZIndex: Int,
        val unselectedLineWidth: Double,
        val unselectedLineColor: Color,
        val unselectedFillColor: Color
    ) : LocalMapObjectCreationOptions()

    /**
     * Line variants keep the paired z-index, width and line color but have no fill color.
     */
    class CreateMultiPolyline(
        val geometry: Geometry?,
        val selectedZIndex: Int,
        val selectedLineWidth: Double,
        val selectedLineColor: Color,
        val unselectedZIndex: Int,
        val unselectedLineWidth: Double,
        val unselectedLineColor: Color
    ) : LocalMapObjectCreationOptions()

    class CreatePolyline(
        val geometry: Geometry?,
        val selectedZIndex: Int,
        val selectedLineWidth: Double,
        val selectedLineColor: Color,
        val unselectedZIndex: Int,
        val unselectedLineWidth: Double,
        val unselectedLineColor: Color
    ) : LocalMapObjectCreationOptions()

    /**
     * Markers have no selected or unselected styling, and both the geometry and the image are
     * nullable.
     */
    class CreateMarker(
        val geometry: Geometry?,
        val markerImage: MapImage?
    ) : LocalMapObjectCreationOptions()
}
