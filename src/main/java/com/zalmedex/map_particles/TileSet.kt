/*
 * Owns a Lease per TileKey; closing the set closes every lease it holds.
 */
package com.zalmedex.map_particles

import android.graphics.Bitmap

class TileSet(val tiles: Map<TileKey, Lease<Bitmap?>>) :
    AutoCloseable {
    override fun close() {
        for (tile in tiles.values) {
            tile.close()
        }
    }
}
