/*
 * Distinct key type for a tile, holding only its URL.
 */
package com.zalmedex.map_particles

import kotlin.jvm.JvmInline

@JvmInline
public value class TileKey(
    public val url: String,
)
