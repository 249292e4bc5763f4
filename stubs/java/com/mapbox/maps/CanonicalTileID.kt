// Stand-in for the Mapbox Maps SDK's CanonicalTileID: a tile's zoom, column and row.
package com.mapbox.maps

data class CanonicalTileID(val z: Byte, val x: Int, val y: Int)
