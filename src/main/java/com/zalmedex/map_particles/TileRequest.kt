/*
 * Holds one TileKey; as a data class, requests with equal keys are equal.
 */
package com.zalmedex.map_particles

data class TileRequest(
    val key: TileKey
)
