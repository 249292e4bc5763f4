/*
 * Buffer of ints backed by a primitive IntArray, zero-filled at construction; its size never
 * changes.
 */
package com.zalmedex.custommaplayers

class IntBuffer(override val size: Int): Buffer<Int> {
	private val data = IntArray(this.size)

	override fun get(index: Int): Int {
		return this.data[index]
	}

	override fun set(index: Int, value: Int) {
		this.data[index] = value
	}
}
