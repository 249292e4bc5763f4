/*
 * Holds color stops, each pairing a float value with an int color.
 */
package com.zalmedex.map_particles

class ColorMap(@JvmField val colorStops: List<ColorStop>) {
    data class ColorStop(@JvmField val value: Float, @JvmField val color: Int)
}
