/*
 * Describes a validated layer (one or two weighted templates, with minZoom not above the coverage
 * zoom) and fills a template's {z}, {x} and {y} placeholders from a tile ID.
 */
@file:JvmName("LayerSourceKt")

package com.zalmedex.map_particles

import com.mapbox.maps.CanonicalTileID

data class LayerSource(
    val tag: String,
    @JvmField val templates: List<WeightedTemplate>,
    val mapCoverage: TileRange,
    val minZoom: Byte,
) {
    init {
        require(templates.isNotEmpty())
        require(templates.size <= MAX_SOURCES)
        require(minZoom <= mapCoverage.z)
    }
}

const val MAX_SOURCES = 2

fun CanonicalTileID.makeTileUrl(template: String): String {
    return template
        .replace("{z}", "${this.z}")
        .replace("{x}", "${this.x}")
        .replace("{y}", "${this.y}")
}
