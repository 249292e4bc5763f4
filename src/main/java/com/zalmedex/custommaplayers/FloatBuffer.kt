/*
 * Buffer of floats backed by a primitive FloatArray, zero-filled at construction; its size never
 * changes.
 */
package com.zalmedex.custommaplayers

class FloatBuffer(override val size: Int): Buffer<Float> {
	private val data = FloatArray(this.size)

	override fun get(index: Int): Float {
		return this.data[index]
	}

	override fun set(index: Int, value: Float) {
		this.data[index] = value
	}
}
