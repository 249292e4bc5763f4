/*
 * Splits a flat per-axis range array into separate min and max triples, and deletes GL textures
 * and buffers by id, skipping id 0.
 */
package com.zalmedex.map_particles

import android.opengl.GLES30

object Utils {
    // ranges holds (min, max) pairs per axis; missing entries default to 0
    fun getMins(ranges: FloatArray, v: FloatArray, offset: Int) {
        // Even indices hold minimums: with ranges [1, 5, 2, 6], v gets 1, 2, 0 from offset on,
        // because index 4 is missing.
        v[offset] = ranges.getOrNull(0) ?: 0f
        v[offset + 1] = ranges.getOrNull(2) ?: 0f
        v[offset + 2] = ranges.getOrNull(4) ?: 0f
    }

    fun getMaxs(ranges: FloatArray, v: FloatArray, offset: Int) {
        // Odd indices hold maximums, so the same example gives 5, 6, 0.
        v[offset] = ranges.getOrNull(1) ?: 0f
        v[offset + 1] = ranges.getOrNull(3) ?: 0f
        v[offset + 2] = ranges.getOrNull(5) ?: 0f
    }

    fun deleteTexture(id: Int) {
        // An id of 0 is taken as no object, so nothing is deleted.
        if (id != 0) {
            val ids = intArrayOf(id)
            GLES30.glDeleteTextures(1, ids, 0)
        }
    }

    fun deleteBuffer(id: Int) {
        if (id != 0) {
            val ids = intArrayOf(id)
            GLES30.glDeleteBuffers(1, ids, 0)
        }
    }

    const val BYTES_PER_FLOAT: Int = 4
    const val MIN_ZOOM_DIFF: Float = 0.01f
}
