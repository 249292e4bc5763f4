/*
 * Common contract for layers that take a FieldSource, or null, as input.
 */
package com.zalmedex.custommaplayers

import com.zalmedex.map_particles.FieldSource

interface OrcaLayer {
    fun setSource(source: FieldSource?);
}
