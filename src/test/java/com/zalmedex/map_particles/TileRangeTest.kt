/*
 * Tests the tile-range arithmetic, where TileRange takes zoom, first and last x, then first and
 * last y. A range whose first x is larger than its last wraps across the antimeridian. The tests
 * cover building ranges from tile lists, containment, overlap, changing zoom, clamping a request
 * to a source's coverage, and when one FieldTextureRequest contains another.
 */
package com.zalmedex.map_particles

import com.mapbox.maps.CanonicalTileID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The tile-range rules that the field source rests on, and FieldTextureRequest.contains. */
class TileRangeTest {
    /**
     * Covers x and y 0..31 at zoom 6; the tests below show that 2 is the lowest zoom a request is
     * raised to.
     */
    private val source = LayerSource(
        "wind",
        listOf(WeightedTemplate("http://localhost/{z}/{x}/{y}.png", 1f, floatArrayOf(0f, 1f))),
        TileRange(6, 0, 31, 0, 31),
        2,
    )

    @Test
    fun wrapsAcrossTheAntimeridian() {
        // At zoom 3 there are 8 columns. The largest gap among 0, 1, 6, 7 is 2..5, so the range
        // starts at 6 and wraps round to 1.
        val range = TileRange.fromTileList(listOf(0, 1, 6, 7).map { CanonicalTileID(3, it, 2) })
        assertEquals(TileRange(3, 6, 1, 2, 2), range)
        assertEquals(listOf(6, 7, 0, 1), range.xs.toList())
        assertEquals(4, range.sizeX)
        assertTrue(TileRange(3, 7, 0, 2, 2) in range)
        assertTrue(TileRange(3, 0, 1, 2, 2) in range)
        // 1..6 runs the other way round, over columns 2..5 that the range leaves out.
        assertFalse(TileRange(3, 1, 6, 2, 2) in range)
        assertFalse(TileRange(3, 5, 1, 2, 2) in range)
        // The plain range 0..6 misses column 7.
        assertFalse(range in TileRange(3, 0, 6, 2, 2))
        // A range of the whole longitude holds every wrapping range.
        assertTrue(range in TileRange(3, 0, 7, 2, 2))
    }

    @Test
    fun overlapsPlainAndWrappingRanges() {
        val plain = TileRange(3, 1, 4, 0, 3)
        // x 1..4 and 3..6 share 3..4, and y 0..3 and 2..5 share 2..3, which gives 2×2 = 4 tiles.
        assertEquals(TileRange(3, 3, 4, 2, 3), plain.overlap(TileRange(3, 3, 6, 2, 5)))
        assertEquals(4, plain.overlapTiles(TileRange(3, 3, 6, 2, 5)).size)
        assertNull(plain.overlap(TileRange(3, 5, 6, 0, 3)))
        assertNull(plain.overlap(TileRange(3, 1, 4, 4, 5)))
        // The wrapping range 6..1 covers columns 6, 7, 0 and 1, so it shares only column 1 with
        // 1..4.
        assertEquals(TileRange(3, 1, 1, 0, 3), TileRange(3, 6, 1, 0, 7).overlap(plain))
        // 6, 7, 0, 1 and 7, 0, 1, 2 share 7, 0 and 1, which is still a wrapping range.
        assertEquals(TileRange(3, 7, 1, 0, 7), TileRange(3, 6, 1, 0, 7).overlap(TileRange(3, 7, 2, 0, 7)))
    }

    @Test
    fun changesZoomAndClampsToTheSource() {
        val range = TileRange(2, 1, 2, 0, 1)
        // Two zoom steps make each tile 4×4: x 1..2 becomes 1·4..2·4+3 = 4..11, and y 0..1 becomes
        // 0..7.
        assertEquals(TileRange(4, 4, 11, 0, 7), range.toZoomLevel(4))
        assertEquals(range, range.toZoomLevel(4).toZoomLevel(2))
        // Halving gives x 1/2..2/2 = 0..1, and y 0..1 becomes 0..0.
        assertEquals(TileRange(1, 0, 1, 0, 0), range.toZoomLevel(1))
        // A wrapping range whose borders share a parent becomes the whole longitude.
        assertEquals(TileRange(1, 0, 1, 0, 1), TileRange(3, 3, 1, 0, 7).toZoomLevel(1))
        assertEquals(floatArrayOf(0.25f, 0f, 2f, 2f).toList(), range.textureScale.toList())
        // A request above the source's coverage zoom is taken down to it; below its minZoom, up to it.
        assertEquals(TileRange(6, 0, 31, 0, 31), tileRangeForSource(source, TileRange.completeForZoom(9)))
        // Zoom 1's whole range raised to zoom 2 is 0..3 each way. It is then cut to the source's
        // zoom-6 coverage 0..31, which is 0..1 at zoom 2.
        assertEquals(TileRange(2, 0, 1, 0, 1), tileRangeForSource(source, TileRange.completeForZoom(1)))
        // Raised to zoom 2 this is x 2..3, which lies outside the source's 0..1, so there is no
        // range.
        assertNull(tileRangeForSource(source, TileRange(1, 1, 1, 0, 0)))
    }

    @Test
    fun requestContainsOnlyNarrowerRequestsOfTheSameSources() {
        fun request(tag: String, range: TileRange, vararg sources: LayerSource) =
            FieldTextureRequest(tag, range, sources.map { SourceAndRange(it, range) })
        val other = source.copy(tag = "rain")
        val wide = request("a", TileRange(3, 0, 3, 0, 3), source, other)
        val narrow = request("a", TileRange(3, 1, 2, 1, 2), source, other)
        // Same tag, the same sources in the same order and the same zoom, with a range inside the
        // wide one.
        assertTrue(wide.contains(narrow))
        assertTrue(wide.contains(request("a", TileRange(3, 0, 3, 0, 3), source, other)))
        assertFalse(narrow.contains(wide))
        assertFalse(wide.contains(request("b", TileRange(3, 1, 2, 1, 2), source, other)))
        // The order of sources counts, not just the set of them.
        assertFalse(wide.contains(request("a", TileRange(3, 1, 2, 1, 2), other, source)))
        assertFalse(wide.contains(request("a", TileRange(3, 1, 2, 1, 2), source)))
        assertFalse(wide.contains(request("a", TileRange(4, 1, 2, 1, 2), source, other)))
    }
}
