package com.zalmedex.map_particles

/**
 * Container for all current layer sources.
 */
data class LayerSources(
    val tag: String = "",
    val layers: List<LayerSource> = emptyList(),
)
