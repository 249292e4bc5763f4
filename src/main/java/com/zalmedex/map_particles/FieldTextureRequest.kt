/*
 * Describes a texture build as a tag, a target tile range and an ordered list of sources with
 * their own tile ranges, and tests whether one request already covers another.
 */
package com.zalmedex.map_particles

class FieldTextureRequest(
    val tag: String,
    @JvmField val textureTileRange: TileRange,
    @JvmField val sourcesAndRanges: List<SourceAndRange>
) {
    /**
     * Covers other only when tags and zoom match, this texture range passes contains for other's,
     * and sources match pairwise by position with each range covering, so the same sources in
     * another order fail; two empty lists pass.
     */
    fun contains(other: FieldTextureRequest): Boolean {
        if (tag != other.tag) return false
        if (textureTileRange.z != other.textureTileRange.z) return false
        if (!textureTileRange.contains(other.textureTileRange)) return false
        if (sourcesAndRanges.size != other.sourcesAndRanges.size) return false
        for (i in 0..<sourcesAndRanges.size) {
            if (sourcesAndRanges[i].source != other.sourcesAndRanges[i].source) return false
            if (!sourcesAndRanges[i].tileRange.contains(other.sourcesAndRanges[i].tileRange)) return false
        }
        return true
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as FieldTextureRequest

        if (tag != other.tag) return false
        if (textureTileRange != other.textureTileRange) return false
        if (sourcesAndRanges != other.sourcesAndRanges) return false

        return true
    }

    /**
     * Combines the same three fields that equals compares, so equal requests hash alike.
     */
    override fun hashCode(): Int {
        var result = tag.hashCode()
        result = 31 * result + textureTileRange.hashCode()
        result = 31 * result + sourcesAndRanges.hashCode()
        return result
    }
}
