/*
 * Samples a field through a native library at a list of longitude and latitude points. initialize
 * creates a native handle. query packs the points into an interleaved float array, passes it with
 * a four-float-per-point result buffer to nativeQuery, and decodes the filled buffer into one
 * result per point. deinitialize or contextLost give the handle up. A handle of zero means the
 * instance is not initialized, and query then returns UNKNOWN failures without calling native
 * code.
 */
@file:JvmName("FieldQueryKt")

package com.zalmedex.map_particles

internal class FieldQuery {
    private var nativeHandle: Long = 0L

    fun initialize() {
        // Repeated calls keep the existing handle instead of creating a second native instance.
        if (nativeHandle != 0L) return

        nativeHandle = nativeInitialize()
    }

    fun deinitialize() {
        if (nativeHandle == 0L) return

        nativeDeinitialize(nativeHandle)
        // Resetting to zero makes later calls no-ops and makes query return UNKNOWN instead of
        // passing a released handle.
        nativeHandle = 0L
    }

    fun contextLost() {
        if (nativeHandle == 0L) return

        nativeContextLost(nativeHandle)
        // Like deinitialize, this clears the handle so the native side is never reached again with
        // it.
        nativeHandle = 0L
    }

    fun query(
        fieldSourceData: FieldSourceData,
        points: List<FieldQueryPoint>,
    ): Array<FieldQueryResult> {
        if (nativeHandle == 0L) {
            // If not initialized, return errors for all points
            return Array(points.size) {
                FieldQueryResult.Failure(FieldQueryError.UNKNOWN)
            }
        }

        val packedPoints = packCoordinates(points)
        // Four floats per point are laid out as r, g, b and status, to match unpackResults; for
        // example, 3 points give 12 floats.
        val result = FloatArray(4 * points.size)

        nativeQuery(
            nativeHandle,
            fieldSourceData,
            packedPoints,
            result,
        )

        // Unpack results: [r, g, b, status, ...]
        return unpackResults(result)
    }

    private companion object {
        init {
            // This runs on first use of the companion, so the library is loaded before any
            // external call.
            System.loadLibrary("orca-map-particles")
        }

        @JvmStatic
        external fun nativeInitialize(): Long

        @JvmStatic
        external fun nativeDeinitialize(nativeHandle: Long)

        @JvmStatic
        external fun nativeContextLost(nativeHandle: Long)

        @JvmStatic
        external fun nativeQuery(
            nativeHandle: Long,
            fieldSourceData: FieldSourceData,
            points: FloatArray,
            result: FloatArray,
        )
    }
}

internal fun packCoordinates(points: List<FieldQueryPoint>): FloatArray {
    val packed = FloatArray(points.size * 2)
    for ((i, coordinate) in points.withIndex()) {
        // Values are interleaved as lon then lat, so point 2 lands at indices 4 and 5; the Doubles
        // are narrowed to Float.
        val index = i * 2
        packed[index] = coordinate.lon.toFloat()
        packed[index + 1] = coordinate.lat.toFloat()
    }
    return packed
}

internal fun unpackResults(values: FloatArray): Array<FieldQueryResult> {
    // Unpack results: [r, g, b, status, ...]
    val count = values.size / 4
    // Every slot starts as UNKNOWN, and count is size / 4, so trailing floats past a multiple of
    // four are ignored.
    val res =
        Array<FieldQueryResult>(count) {
            FieldQueryResult.Failure(FieldQueryError.UNKNOWN)
        }
    for (i in 0 until count) {
        val offset = i * 4
        // The status is stored as a float and truncated to Int: 3 yields Success with r, g and b,
        // 1 and 2 give specific errors, and any other value gives UNKNOWN.
        val status = values[offset + 3].toInt()
        res[i] =
            when (status) {
                1 -> FieldQueryResult.Failure(FieldQueryError.OUT_OF_BOUNDS)
                2 -> FieldQueryResult.Failure(FieldQueryError.ALPHA_THRESHOLD)
                3 ->
                    FieldQueryResult.Success(
                        FieldQueryResponse(
                            values[offset],
                            values[offset + 1],
                            values[offset + 2],
                        ),
                    )
                else -> FieldQueryResult.Failure(FieldQueryError.UNKNOWN)
            }
    }
    return res
}
