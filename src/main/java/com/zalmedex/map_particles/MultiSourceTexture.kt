package com.zalmedex.map_particles

/**
 * GL texture and uniform buffer created for a field texture request.
 */
class MultiSourceTexture(
    val generation: Long,
    val textureId: Int,
    val uniformBufferId: Int,
    val request: FieldTextureRequest,
) {
    /**
     * Deletes both GL objects, so textureId and uniformBufferId must not be used afterwards.
     */
    fun free() {
        Utils.deleteTexture(textureId)
        Utils.deleteBuffer(uniformBufferId)
    }
}
