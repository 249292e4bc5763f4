package com.zalmedex.map_particles

data class LayerSource(
    val tag: String,
    @JvmField val templates: List<WeightedTemplate>,
    val mapCoverage: TileRange,
    val minZoom: Byte,
) {
    /**
     * Requires one to MAX_SOURCES templates, and minZoom must not exceed the coverage zoom.
     */
    init {
        require(templates.isNotEmpty())
        require(templates.size <= MAX_SOURCES)
        require(minZoom <= mapCoverage.z)
    }
}
