package com.zalmedex.map_particles

import com.mapbox.maps.CanonicalTileID
import kotlinx.serialization.Serializable

/**
 * xWest > xEast marks a range that wraps longitude, running east from xWest past the last column
 * to xEast. Only y must be ordered.
 */
@Serializable
data class TileRange(
    val z: Byte,
    val xWest: Int,
    val xEast: Int,
    val yNorth: Int,
    val ySouth: Int
) {
    init {
        val tilesPerDim = tilesPerDimForZ(z)
        require(xWest in 0..<tilesPerDim)
        require(xEast in 0..<tilesPerDim)
        require(yNorth in 0..<tilesPerDim)
        require(ySouth in 0..<tilesPerDim)
        require(yNorth <= ySouth)
    }

    companion object {
        fun completeForZoom(z: Byte): TileRange {
            val maxTileCoord = tilesPerDimForZ(z) - 1
            return TileRange(z, 0, maxTileCoord, 0, maxTileCoord)
        }

        /**
         * All tiles must share one zoom level. Rows are taken as the span from the smallest to the
         * largest y.
         */
        fun fromTileList(coverage: List<CanonicalTileID>): TileRange {
            require(coverage.isNotEmpty())
            val z = coverage.first().z
            coverage.forEach {
                require(it.z == z)
            }
            val tilesPerDim = tilesPerDimForZ(z)
            val yNorth = coverage.minOf { it.y }
            val ySouth = coverage.maxOf { it.y }
            val xs = coverage.map { it.x }.distinct().sorted()
            val xWest = xs.first()
            val xEast = xs.last()

            // If we got the full range of x values, we can't assume they were connected in a line.
            // Check if there is a jump in x values anywhere.
            if (xs.size != tilesPerDim && xWest == 0 && xEast == tilesPerDim - 1) {
                // Only the first gap becomes the wrap point. For example, with 8 columns and xs
                // [0,1,6,7], the gap 1→6 gives xWest 6 and xEast 1.
                for (i in 0..xs.size - 2) {
                    val jump = xs[i + 1] - xs[i]
                    if (jump > 1) {
                        return TileRange(z, xs[i + 1], xs[i], yNorth, ySouth)
                    }
                }
            }
            return TileRange(z, xWest, xEast, yNorth, ySouth)
        }

        /**
         * This is the column count per axis, for example z 3 gives 8.
         */
        fun tilesPerDimForZ(z: Byte): Int = 1 shl z.toInt()
    }

    val size: Int
        get() = sizeY * sizeX

    val tilesPerDim: Int
        get() = tilesPerDimForZ(z)

    val isCompleteInLongitude: Boolean
        get() = xWest == 0 && xEast == tilesPerDim - 1

    operator fun contains(other: TileRange): Boolean {
        if (z != other.z) return false
        if (yNorth > other.yNorth || ySouth < other.ySouth) return false
        if (xWest <= xEast) { // This range doesn't wrap longitude.
            // If the other range doesn't wrap longitude, check that both borders are inside this range.
            if (other.xWest <= other.xEast) {
                if (other.xWest < xWest) return false
                if (other.xEast > xEast) return false
            } else {
                // If the other range wraps longitude, it is inside only when this range covers
                // the whole longitude.
                if (!isCompleteInLongitude) return false
            }
        } else { // This range wraps longitude.
            // A non-wrapping range is inside this one only if it lies wholly in xWest..last column
            // or wholly in 0..xEast.
            if (other.xWest <= other.xEast) {
                // If the other range doesn't wrap longitude, it's not contained if it overlaps the gap
                // between this range's east and west borders.
                if (other.xEast > xEast && other.xWest < xWest) return false
            } else {
                // If the other range wraps longitude, it's still not contained if it wraps further than this range.
                if (other.xEast > xEast || other.xWest < xWest) return false
            }
        }
        return true
    }

    fun overlap(other: TileRange): TileRange? {
        require(z == other.z)

        val yNorth = maxOf(yNorth, other.yNorth)
        val ySouth = minOf(ySouth, other.ySouth)
        if (yNorth > ySouth) return null

        var xWest: Int
        var xEast: Int

        // If neither of the ranges wraps longitude.
        if (this.xWest <= this.xEast && other.xWest <= other.xEast) {
            xWest = maxOf(this.xWest, other.xWest)
            xEast = minOf(this.xEast, other.xEast)
            if (xWest > xEast) { // If there was no overlap in x values
                return null
            }
            return TileRange(z, xWest, xEast, yNorth, ySouth)
        }
        
        // At least one of the ranges wraps around longitude.

        // Naive approach: figure out which x values are in both ranges.
        val overlap = this.xs.intersect(other.xs.toSortedSet()).toList().sorted()
        if (overlap.isEmpty()) return null
        val tilesPerDim = tilesPerDim
        xWest = overlap.first()
        xEast = overlap.last()

        // If we got the full range of x values, we might have been assuming they were connected in a line.
        // Check if there is a gap in x values anywhere.
        val widthA = xEast - xWest + 1
        check(widthA > 0)
        val widthB = xWest - xEast + tilesPerDim + 1
        // For example, with 8 columns and overlap [0,1,7], widthA is 8 and widthB is 2. The
        // largest gap, 1→7, gives xWest 7 and xEast 1.
        if (overlap.size > 1 && widthA > widthB) {
            // The 2 ranges are both wide enough to cover the longitude.
            // Find the largest gap in x to get the range.
            var largestGap = overlap[1] - overlap[0]
            var largestGapInd = 0
            // Starts at 1 because the gap at index 0 seeds largestGap.
            for (i in 1..<overlap.size - 1) {
                val gap = overlap[i + 1] - overlap[i]
                if (gap > largestGap) {
                    largestGap = gap
                    largestGapInd = i
                }
            }
            if (tilesPerDim - largestGap < widthA) {
                return TileRange(
                    z,
                    xWest = overlap[largestGapInd + 1],
                    xEast = overlap[largestGapInd],
                    yNorth = yNorth,
                    ySouth = ySouth
                )
            }
        }

        return TileRange(z, xWest, xEast, yNorth, ySouth)
    }

    fun overlapTiles(other: TileRange): List<CanonicalTileID> {
        require(z == other.z)

        val yRange = maxOf(yNorth, other.yNorth)..minOf(ySouth, other.ySouth)
        if (yRange.isEmpty()) return emptyList()

        val xRangeA = this.xs
        val xRangeB = other.xs.toSet()
        // This keeps only the shared columns, in this range's west-to-east order, so it can list
        // fewer tiles than overlap(other) when the shared columns form separate runs.
        val xRangeInter = xRangeA.filter { it in xRangeB }
        if (xRangeInter.isEmpty()) return emptyList()

        return yRange.flatMap { y -> xRangeInter.map { x -> CanonicalTileID(z, x, y) } }
    }

    fun toZoomLevel(z: Byte): TileRange {
        val deltaZ = z - this.z
        return when {
            deltaZ == 0 -> this
            deltaZ > 0 -> { // Upscale
                // Each tile becomes f×f children. With f 4, xEast 1 becomes 7, the last child of
                // tile 1.
                val f = 1 shl deltaZ
                TileRange(
                    z,
                    xWest = xWest * f,
                    xEast = (xEast + 1) * f - 1,
                    yNorth = yNorth * f,
                    ySouth = (ySouth + 1) * f - 1,
                )
            }
            else -> {  // Downscale
                // Integer division maps each tile to the parent that contains it. A wrapping range
                // whose borders share a parent covers every parent column.
                val f = 1 shl -deltaZ
                val whole = xWest > xEast && xWest / f == xEast / f
                TileRange(
                    z,
                    xWest = if (whole) 0 else xWest / f,
                    xEast = if (whole) tilesPerDimForZ(z) - 1 else xEast / f,
                    yNorth = yNorth / f,
                    ySouth = ySouth / f,
                )
            }
        }
    }

    /**
     * Get the scale/offset that maps the unit texture onto this area. To be used as
     * @param vTex = vertex.texture * scale.zw + scale.xy
     * or
     * @param vTex = vertex.texture.xy * scale.zw + scale.xy
     */
    val textureScale: FloatArray
        get() {
            // The offset is the west and north edges as fractions of the world. For example, with
            // 8 columns, xWest 2 and sizeX 4, the offset is 0.25 and the scale is 2.
            val tilesPerDim = tilesPerDim.toDouble()
            val scaleX = tilesPerDim / sizeX
            val scaleY = tilesPerDim / sizeY
            return floatArrayOf(
                (xWest / tilesPerDim).toFloat(),
                (yNorth / tilesPerDim).toFloat(),
                scaleX.toFloat(),
                scaleY.toFloat()
            )
        }

    /**
     * mod keeps a wrapped width positive. For example, xWest 6, xEast 1 with 8 columns gives 4.
     */
    val sizeX: Int
        get() = (xEast - xWest).mod(tilesPerDim) + 1

    val sizeY: Int
        get() = ySouth - yNorth + 1

    val tiles: Iterable<CanonicalTileID>
        get() = ys.flatMap { y -> xs.map { x -> CanonicalTileID(z, x, y) } }

    val xs: Iterable<Int>
        get() {
            return when {
                xWest <= xEast -> (xWest..xEast)
                else -> ((xWest..<tilesPerDim) + (0..xEast)).asIterable()
            }
        }

    val ys: Iterable<Int>
        get() = (yNorth..ySouth)
}
