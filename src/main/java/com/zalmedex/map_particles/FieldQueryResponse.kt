/*
 * Holds the field value sampled at one point as three float channels.
 */
package com.zalmedex.map_particles

data class FieldQueryResponse(
    val r: Float,
    val g: Float,
    val b: Float,
)
