@file:JvmName("FieldQueryKt")

package com.zalmedex.map_particles

/**
 * Interleaves lon before lat, narrowing Double to Float; [(10.5, 20.0)] packs to [10.5f, 20.0f].
 */
internal fun packCoordinates(points: List<FieldQueryPoint>): FloatArray {
    val packed = FloatArray(points.size * 2)
    for ((i, coordinate) in points.withIndex()) {
        val index = i * 2
        packed[index] = coordinate.lon.toFloat()
        packed[index + 1] = coordinate.lat.toFloat()
    }
    return packed
}

internal fun unpackResults(values: FloatArray): Array<FieldQueryResult> {
    // Unpack results: [r, g, b, status, ...]
    val count = values.size / 4
    val res =
        Array<FieldQueryResult>(count) {
            FieldQueryResult.Failure(FieldQueryError.UNKNOWN)
        }
    for (i in 0 until count) {
        val offset = i * 4
        // toInt truncates toward zero, so 2.9 reads as 2; only 3 is success.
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
