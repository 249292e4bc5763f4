@file:JvmName("LayerSourceKt")

package com.zalmedex.map_particles

import com.mapbox.maps.CanonicalTileID

const val MAX_SOURCES = 2

/**
 * Plain text substitution, so "{z}/{x}/{y}" with z=3, x=5, y=2 gives "3/5/2".
 */
fun CanonicalTileID.makeTileUrl(template: String): String {
    return template
        .replace("{z}", "${this.z}")
        .replace("{x}", "${this.x}")
        .replace("{y}", "${this.y}")
}
