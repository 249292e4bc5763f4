// Stand-in for the Mapbox Maps SDK's CustomLayerRenderParameters: the frame's size in pixels and
// the camera's zoom.
package com.mapbox.maps

data class CustomLayerRenderParameters(val width: Double, val height: Double, val zoom: Double)
