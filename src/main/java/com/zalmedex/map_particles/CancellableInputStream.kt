/*
 * Stops stream reads once a coroutine job is cancelled by checking the job before each delegated
 * read.
 */
package com.zalmedex.map_particles

import java.io.FilterInputStream
import java.io.InputStream
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive

internal class CancellableInputStream(stream: InputStream, private val job: Job) : FilterInputStream(stream) {
    override fun read(): Int {
        job.ensureActive()
        return super.read()
    }

    override fun read(b: ByteArray, off: Int, len: Int): Int {
        // Throws CancellationException if the job is no longer active.
        job.ensureActive()
        return super.read(b, off, len)
    }
}
