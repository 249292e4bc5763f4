/*
 * Builds a serializable summary of a combined texture. It copies the tag, tile range and
 * generation, and maps each source with its tile range to a LayerInfo in list order.
 */
package com.zalmedex.map_particles

import kotlinx.serialization.Serializable

@Serializable
data class FieldChangedEventData(
    val tag: String,
    val textureRange: TileRange,
    val textureGeneration: Long,
    val layers: List<LayerInfo>
) {
    companion object {
        fun fromTexture(texture: MultiSourceTexture) =
            FieldChangedEventData(
                tag = texture.request.tag,
                textureRange = texture.request.textureTileRange,
                textureGeneration = texture.generation,
                layers =
                    texture.request.sourcesAndRanges.map {
                        LayerInfo(it.source.tag, it.tileRange)
                    }
            )
    }
}
