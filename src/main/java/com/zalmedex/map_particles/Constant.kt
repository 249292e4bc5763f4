package com.zalmedex.map_particles

/**
 * A constant in the field. Evaluates to the same value for each zoom level.
 */
class Constant<out T>(val value: T) : ZoomDependent<T> {
    /**
     * Returns the stored reference on every call; nothing is copied.
     */
    override fun evaluate(zoomLevel: Float): T = value
}
