/*
 * Gives a geographic position to sample as a Double longitude and latitude.
 */
package com.zalmedex.map_particles

data class FieldQueryPoint(
    val lon: Double,
    val lat: Double,
)
