/*
 * Serializable pairing of a layer tag with its tile range.
 */
package com.zalmedex.map_particles

import kotlinx.serialization.Serializable

@Serializable
data class LayerInfo(
    val tag: String,
    val tileRange: TileRange
)
