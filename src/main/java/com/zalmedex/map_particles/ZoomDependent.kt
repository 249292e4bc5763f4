/*
 * Gives a value of type T for a given zoom level.
 */
package com.zalmedex.map_particles

interface ZoomDependent<out T> {
    fun evaluate(zoomLevel: Float): T
}
