// Stand-in for the Mapbox Maps SDK's CustomLayer: a style layer, by id, that draws through its host.
package com.mapbox.maps.extension.style.layers

import com.mapbox.maps.CustomLayerHost

class CustomLayer(val layerId: String, val host: CustomLayerHost)
