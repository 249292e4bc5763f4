package com.zalmedex.map_particles

import com.mapbox.maps.MapboxMap
import com.mapbox.maps.TileCoverOptions

const val TILE_SIZE = 512

private fun Byte.max(other: Byte) = if (this > other) this else other

internal fun Byte.min(other: Byte) = if (this < other) this else other

internal fun MapboxMap.tileRangeBetween(minZoom: Byte, maxZoom: Byte):TileRange? {
    val cameraOptions = TileCoverOptions.Builder()
        .maxZoom(maxZoom)
        .minZoom(minZoom)
        .roundZoom(false)
        .tileSize(TILE_SIZE.toShort())
        .build()
    val tiles = this.tileCover(cameraOptions, null)
    // Returns null when no tiles are in view.
    if (tiles.isEmpty()) return null
    return TileRange.Companion.fromTileList(tiles)

}
internal fun tileRangeForSource(source: LayerSource, tileRange: TileRange): TileRange {
    // Clamps the requested zoom to at least source.minZoom and at most source.mapCoverage.z; e.g.
    // minZoom 2, coverage z 6, request z 9 gives level 6.
    val level = source.minZoom.max(tileRange.z).min(source.mapCoverage.z)
    val coverage = source.mapCoverage.toZoomLevel(level)

    return coverage.overlap(tileRange.toZoomLevel(level))
}
