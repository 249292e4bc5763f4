// Stand-in for the Mapbox Maps SDK's MapViewDebugOptions: the debug overlays a MapView can show.
package com.mapbox.maps.debugoptions

enum class MapViewDebugOptions {
    CAMERA,
    COLLISION,
    DEPTH_BUFFER,
    LIGHT,
    MODEL_BOUNDS,
    OVERDRAW,
    PADDING,
    PARSE_STATUS,
    STENCIL_CLIP,
    TILE_BORDERS,
    TIMESTAMPS,
}
