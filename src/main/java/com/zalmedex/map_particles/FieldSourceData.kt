/*
 * Owns the GL texture and uniform buffer ids of the applied field; update deletes the previous
 * pair, deinitialize deletes and zeroes, contextLost only zeroes.
 */
package com.zalmedex.map_particles

internal class FieldSourceData {
  private fun freeResources() {
    Utils.deleteTexture(textureId)
    Utils.deleteBuffer(uniformBufferId)
  }

  fun contextLost() {
    textureId = 0
    uniformBufferId = 0
  }

  fun deinitialize() {
    freeResources()
    contextLost()
  }

  fun update(textureId: Int, uniformBufferId: Int) {
    freeResources()

    this.textureId = textureId
    this.uniformBufferId = uniformBufferId
  }

  @JvmField
  var textureId: Int = 0

  @JvmField
  var uniformBufferId: Int = 0
}
