/*
 * Pairs a layer source with a tile range so the pair can act as a key, equal only to same-class
 * pairs with equal fields.
 */
package com.zalmedex.map_particles

class SourceAndRange(
    @JvmField val source: LayerSource,
    @JvmField val tileRange: TileRange,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SourceAndRange

        if (source != other.source) return false
        if (tileRange != other.tileRange) return false

        return true
    }

    /**
     * For example, a source hash of 2 and range hash of 5 give 2 * 31 + 5 = 67.
     */
    override fun hashCode(): Int = source.hashCode() * 31 + tileRange.hashCode()
}
