package com.zalmedex.map_particles

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * A coroutine scope that runs all child operations on a specific thread,
 * and with a specific EGL environment on that thread, so all GL operations
 * will use the supplied surface and context.
 */
internal class EglSharedScope(
    name: String,
    private val eglEnvironment: SharedEglEnvironment
) : AutoCloseable {
    private var initialized = false

    val dispatcher: ExecutorCoroutineDispatcher = newSingleThreadContext(name)
    private val scope = CoroutineScope(SupervisorJob() + dispatcher)

    override fun close() {
        // Runs on the thread holding the context, before that thread is shut down below.
        runBlocking(dispatcher) {
            if (initialized) {
                eglEnvironment.destroy()
            }
        }
        scope.cancel()
        dispatcher.close()
    }

    /**
     * Ensures that the thread will have a current context
     */
    fun ensureCurrent() {
        // Contexts are per thread; all blocks run on the one dispatcher thread, so one setup
        // suffices.
        if (initialized) {
            return
        }

        eglEnvironment.createAndMakeCurrent()

        initialized = true
    }

    @Throws(InterruptedException::class)
    fun <T> runBlocking(block: suspend CoroutineScope.() -> T): T {
        // Never call this from the dispatcher thread: it would wait on itself.
        return runBlocking(dispatcher) {
            ensureCurrent()
            block()
        }
    }

    suspend fun <T> with(block: suspend CoroutineScope.() -> T): T {
        return withContext(dispatcher) {
            ensureCurrent()
            block()
        }
    }
}
