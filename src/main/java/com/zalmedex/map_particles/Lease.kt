/*
 * Holds a value whose release action close() runs at most once, even across repeated or concurrent
 * calls.
 */
package com.zalmedex.map_particles

import java.util.concurrent.atomic.AtomicBoolean

class Lease<out T>(
    val value: T,
    private val releaseAction: () -> Unit,
) : AutoCloseable {
    private val closed = AtomicBoolean(false)

    override fun close() {
        if (closed.compareAndSet(false, true)) {
            releaseAction()
        }
    }
}
