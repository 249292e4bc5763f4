// Stand-in for the Mapbox Maps SDK's TileCoverOptions: the tile size and zoom bounds for
// MapboxMap.tileCover, made with its Builder.
package com.mapbox.maps

class TileCoverOptions private constructor(
    val tileSize: Short?,
    val minZoom: Byte?,
    val maxZoom: Byte?,
    val roundZoom: Boolean?,
) {
    class Builder {
        private var tileSize: Short? = null
        private var minZoom: Byte? = null
        private var maxZoom: Byte? = null
        private var roundZoom: Boolean? = null

        fun tileSize(tileSize: Short) = apply { this.tileSize = tileSize }
        fun minZoom(minZoom: Byte) = apply { this.minZoom = minZoom }
        fun maxZoom(maxZoom: Byte) = apply { this.maxZoom = maxZoom }
        fun roundZoom(roundZoom: Boolean) = apply { this.roundZoom = roundZoom }
        fun build() = TileCoverOptions(tileSize, minZoom, maxZoom, roundZoom)
    }
}
