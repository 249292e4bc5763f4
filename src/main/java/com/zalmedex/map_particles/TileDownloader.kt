package com.zalmedex.map_particles

import android.graphics.Bitmap

/**
 * Suspends while fetching. Failures are thrown, since the result is never null.
 */
interface TileDownloader {
    /** Fetches the tile image at the given URL. */
    suspend fun fetch(tileUrl: String): Bitmap
}
