package com.zalmedex.map_particles

/**
 * The private constructor keeps other files from building requests directly.
 */
data class TileRequest private constructor(
    val key: TileKey
)
