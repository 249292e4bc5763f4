/*
 * Lists the reasons that a field query for one point can fail.
 */
package com.zalmedex.map_particles

enum class FieldQueryError {
    UNKNOWN,
    NO_DATA,
    OUT_OF_BOUNDS,
    ALPHA_THRESHOLD,
}
