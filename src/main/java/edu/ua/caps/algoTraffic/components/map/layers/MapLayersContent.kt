/*
 * Draws a picker panel for map overlays and base map styles. It shows a title row, then one
 * 12-column lazy grid that holds a toggle button for each MapLayer, followed by a selectable image
 * for each map type. Selection is only read here, never written. Layer state comes from the
 * caller's snapshot map and the chosen type from selectedMapType, while every click is just
 * forwarded to the caller's callbacks, so the caller must update that state for the UI to change.
 */
package edu.ua.caps.algoTraffic.components.map.layers

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import edu.ua.caps.algoTraffic.models.local.MapLayer
import edu.ua.caps.algoTraffic.screens.algocontent.map.models.SelectableMapType
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPadding
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPaddingHalved

@Composable
fun MapLayersContent(
    selectedMapLayers: SnapshotStateMap<MapLayer, Boolean>,
    selectedMapType: SelectableMapType,
    onClickMapLayerItem: (MapLayer) -> Unit,
    onClickMapType: (SelectableMapType) -> Unit,
    onClickClose: (() -> Unit)? = null
) {
    // Terrain is removed from the offered types, so a selectedMapType of Terrain leaves no image
    // highlighted; remember keeps this list across recompositions.
    val mapTypes by remember { mutableStateOf(SelectableMapType.values().toList() - SelectableMapType.Terrain) }
    val mapLayers by remember { mutableStateOf(MapLayer.values()) }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // The close callback may be null and is handed on unchanged.
        MapLayersContentTitle("Map layers", onClickClose)


        // Twelve columns let both sections share one grid: layer items span 3 (12 / 3 = 4 per row)
        // and map-type items span 4 (12 / 4 = 3 per row).
        LazyVerticalGrid(GridCells.Fixed(12)) {
            // A layer with no entry in selectedMapLayers is shown as unselected through the false
            // fallback.
            itemsIndexed(mapLayers, span = { _, _ -> GridItemSpan(3) }) { _, mapLayer ->
                MapLayerIconButton(
                    title = mapLayer.layerName,
                    selected = selectedMapLayers[mapLayer] ?: false,
                    inactiveColor = MaterialTheme.colors.surface,
                    activeColor = mapLayer.color,
                    imageDrawable = mapLayer.icon,
                    iconSize = 31.dp,
                    onLayerClick = { onClickMapLayerItem(mapLayer) },
                    modifier = Modifier
                        .padding(defaultViewPaddingHalved)
                        .fillMaxWidth()
                        .wrapContentHeight()
                )
            }


            // Full-width spacer row between the layer buttons and the map types
            item(span = { GridItemSpan(maxLineSpan) }) {
            }

            // The enum constant's name is used directly as the displayed title.
            itemsIndexed(mapTypes, span = { _, _ -> GridItemSpan(4) }) { _, type ->
                val painter = painterResource(id = type.imageResource)
                MapTypeSelectableImage(
                    imageTitle = type.name,
                    image = painter,
                    isSelected = type == selectedMapType,
                    onSelectedClick = { onClickMapType(type) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentHeight()
                        .padding(defaultViewPadding)
                )
            }
        }
    }
}
