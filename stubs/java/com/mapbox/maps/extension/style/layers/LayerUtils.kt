// Stand-in for the Mapbox Maps SDK's LayerUtils: adds a layer to the map's style below the layer
// with the given id, or on top when there is none.
package com.mapbox.maps.extension.style.layers

import com.mapbox.maps.MapboxMap

object LayerUtils {
    fun addLayerBelow(map: MapboxMap, layer: CustomLayer, below: String?) {
        map.addStyleLayer(layer, below)
    }
}
