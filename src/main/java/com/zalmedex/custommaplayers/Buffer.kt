/*
 * Interface for fixed-size storage read and written by integer index.
 */
package com.zalmedex.custommaplayers

interface Buffer<T> {
	val size: Int
	operator fun get(index: Int): T
	operator fun set(index: Int, value: T)

}
