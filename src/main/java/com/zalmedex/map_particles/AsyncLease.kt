package com.zalmedex.map_particles

import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Deferred

/**
 * A placeholder for a resource that will be available in the future.
 * Resources can be retained (and acquired) and released multiple times.
 */
class AsyncLease<out T>(
    val result: Deferred<T>,
    private val retainAction: () -> AsyncLease<T>,
    private val releaseAction: () -> Unit
) : AutoCloseable {
    private val closed = AtomicBoolean(false)

    /**
     * Awaits the result
     */
    suspend fun await(): Lease<T> {
        check(!closed.get()) { "AsyncLease is already closed" }
        val value = result.await()
        // Each await takes its own retain, so the returned Lease outlives closing this AsyncLease
        // and must be closed separately.
        val acquiredLease = retainAction()
        return Lease(value) { acquiredLease.close() }
    }

    /**
     * Releases the lease when not needed anymore
     */
    override fun close() {
        // Only the first close runs releaseAction, even across threads; later calls do nothing.
        if (closed.compareAndSet(false, true)) {
            releaseAction()
        }
    }

    /**
     * Retains the lease (unreleased retained leases will hold on to resource)
     */
    fun retain(): AsyncLease<T> {
        check(!closed.get()) { "AsyncLease is already closed" }
        return retainAction()
    }
}
