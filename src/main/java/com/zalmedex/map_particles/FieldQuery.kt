package com.zalmedex.map_particles

internal class FieldQuery {
    private var nativeHandle: Long = 0L

    fun initialize() {
        // Idempotent: a second call keeps the existing handle instead of creating another native
        // instance.
        if (nativeHandle != 0L) return

        nativeHandle = nativeInitialize()
    }

    fun deinitialize() {
        if (nativeHandle == 0L) return

        nativeDeinitialize(nativeHandle)
        nativeHandle = 0L
    }

    /**
     * Clears the handle through nativeContextLost rather than nativeDeinitialize; afterwards query
     * fails until initialize runs again.
     */
    fun contextLost() {
        if (nativeHandle == 0L) return

        nativeContextLost(nativeHandle)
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
        // Four floats per point (r, g, b, status), so 3 points need 12 floats.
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
        /**
         * Runs once, on first use of the companion, before any external function is called.
         */
        init {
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
