package com.zalmedex.map_particles

import android.graphics.Bitmap
import android.util.Log
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.selects.select
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel

/**
 * Coordinates tile-set fetch generations and assembles the live [TileSet].
 *
 * Each submitted tile request is acquired from [TileRepository], waited on together, and wrapped
 * in a [TileSet]. Only the newest pending generation is built; older pending ones are cancelled.
 */
internal class TileSetCoordinator(
    parentScope: CoroutineScope,
    private val tileRepository: TileRepository,
) : AutoCloseable {
    /**
     * A submitted request before its tile set is known to have completed.
     *
     * [result] is completed once the tile set has been built. [tileSetSlot] stores the built set
     * until the submitter consumes it, so it can be closed if cancellation wins.
     */
    private data class PendingTileSetRequest(
        val generation: Long,
        val requests: List<TileRequest>,
        val result: CompletableDeferred<Unit>,
        val tileSetSlot: AtomicReference<TileSet?> = AtomicReference(null),
    ) {
        /**
         * Claims ownership of the built tile set, preventing cleanup from closing it.
         */
        fun takeTileSet(): TileSet? = tileSetSlot.getAndSet(null)
    }

    private val scope = CoroutineScope(parentScope.coroutineContext + SupervisorJob(parentScope.coroutineContext.job))
    private val requestSequence = AtomicLong(0L)
    /**
     * Capacity 1 with DROP_OLDEST keeps only the newest unstarted request. A displaced request is
     * failed through onUndeliveredElement so its submitter does not wait forever.
     */
    private val pendingRequests = Channel<PendingTileSetRequest>(
        capacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
        onUndeliveredElement = { pending ->
            pending.result.completeExceptionally(
                CancellationException("Superseded by newer tile request"),
            )
        },
    )
    private val publicationJob = scope.launch {
        // A null from receiveCatching means the channel was closed and no request will come.
        var pending = pendingRequests.receiveCatching().getOrNull() ?: return@launch
        while (true) {
            // ATOMIC: a build cancelled before it starts still runs its catch and fails its request.
            val job = launch(start = CoroutineStart.ATOMIC) {
                try {
                    pending.tileSetSlot.set(buildTileSet(pending.requests))
                    // complete returns false when the result was already completed, for example
                    // because the submitter's job was cancelled. No one will take the set then, so
                    // it is closed here.
                    if (!pending.result.complete(Unit)) {
                        pending.takeTileSet()?.close()
                    }
                } catch (error: CancellationException) {
                    pending.result.completeExceptionally(error)
                    throw error
                } catch (error: Throwable) {
                    pending.result.completeExceptionally(error)
                    Log.w(TAG, "Failed to build tile set for gen=${pending.generation}", error)
                }
            }
            // If a newer request arrives while this one is running, cancel the loser
            // before building the newer one.
            val next = select<PendingTileSetRequest?> {
                job.onJoin { null }
                pendingRequests.onReceiveCatching { it.getOrNull() }
            }
            job.cancel(CancellationException("Superseded by newer tile request"))
            // Joining before the next build means only one build touches currentLeases at a time.
            job.join()
            // If the build finished first, wait for the next request. A closed channel ends the
            // loop.
            pending = next ?: pendingRequests.receiveCatching().getOrNull() ?: break
        }
    }
    /**
     * A plain map with no locking. Builds change it only one at a time, and close reads it only
     * after publicationJob has been joined.
     */
    private val currentLeases = mutableMapOf<TileKey, AsyncLease<Bitmap>>()

    /**
     * Waits for all leased requests and wraps the completed results in a [TileSet].
     */
    private suspend fun awaitTileSet(
        leases: Map<TileKey, AsyncLease<Bitmap>>,
    ): TileSet {
        val bitmaps = mutableMapOf<TileKey, Lease<Bitmap>>()
        try {
            try {
                leases.forEach { (key, lease) ->
                    try {
                        bitmaps[key] = lease.await()
                    } catch (error: CancellationException) {
                        throw error
                    } catch (error: Exception) {
                        // The failed tile is left out, so the TileSet can have fewer entries than
                        // were requested.
                        Log.w(TAG, "Failed to fetch file ${key.url}", error)
                        // A failed lease must not satisfy future requests for the same tile.
                        // Remove it now so the next generation retries with a fresh
                        // repository request.
                        currentLeases.remove(key)?.close()
                    }
                }
                return TileSet(bitmaps)
            } catch (error: Throwable) {
                // The results awaited so far are only handed over to a TileSet on success.
                bitmaps.values.forEach { it.close() }
                throw error
            }
        } finally {
            // Release the temporary acquisition leases.
            leases.values.forEach { it.close() }
        }
    }

    private suspend fun buildTileSet(requests: List<TileRequest>): TileSet {
        // When requests share a key, the last one for that key wins.
        val requestMap = requests.associateBy { it.key }
        (currentLeases.keys - requestMap.keys).forEach { key ->
            currentLeases.remove(key)?.close()
        }
        requestMap.forEach { (key, request) ->
            var lease = currentLeases[key]
            // A cancelled lease is replaced with a fresh repository lease so later
            // generations don't keep reusing the dead result.
            if (lease != null && lease.result.isCancelled) {
                currentLeases.remove(key)?.close()
                lease = null
            }
            if (lease == null) {
                currentLeases[key] = tileRepository.acquire(request)
            }
        }
        val tileLeases = mutableMapOf<TileKey, AsyncLease<Bitmap>>()
        try {
            currentLeases.forEach { (key, lease) ->
                if (key in requestMap) {
                    // retain adds a temporary reference. awaitTileSet's finally closes only that
                    // reference, and currentLeases keeps its own for later generations.
                    tileLeases[key] = lease.retain()
                }
            }
        } catch (error: Throwable) {
            // If retain throws partway, the references already taken are released.
            tileLeases.values.forEach { it.close() }
            throw error
        }
        return awaitTileSet(tileLeases)
    }

    suspend fun submit(requests: List<TileRequest>): TileSet {
        val generation = requestSequence.incrementAndGet()
        // The result is a child of the caller's job, so cancelling the caller also cancels the
        // result.
        val result = CompletableDeferred<Unit>(coroutineContext.job)
        val pending = PendingTileSetRequest(
            generation = generation,
            requests = requests,
            result = result,
        )
            // With DROP_OLDEST, trySend fails only when the channel is closed.
            val sendResult = pendingRequests.trySend(pending)
            if (sendResult.isClosed) {
                pending.result.completeExceptionally(
                    CancellationException("TileSetCoordinator is closing"),
                )
            }
        try {
            try {
                result.await()
                return pending.takeTileSet() ?: throw CancellationException("Tile set result was cancelled")
            } catch (error: CancellationException) {
                // If cancellation lands after the build filled the slot, the unclaimed set is
                // closed here.
                pending.takeTileSet()?.close()
                throw error
            }
        } finally {
            // With LOG_EVERY of 25, only generations 25, 50, 75 and so on are logged.
            if (DEBUG_DIAGNOSTICS && generation % LOG_EVERY == 0L) {
                val snapshot = tileRepository.debugSnapshot()
                Log.d(
                    TAG,
                    "submit#$generation activeLeases=${currentLeases.size} " +
                        "repoEntries=${snapshot.entries} repoRefs=${snapshot.totalReferences} " +
                        "repoActive=${snapshot.activeDownloads} repoCompleted=${snapshot.completedResults} " +
                        "repoCancelled=${snapshot.cancelledResults}",
                )
            }
        }
    }

    override fun close() {
        val leases = runBlocking {
            pendingRequests.close()
            while (true) {
                // Closing the channel does not discard a buffered request, so it is drained and
                // failed here.
                val queued = pendingRequests.tryReceive().getOrNull() ?: break
                queued.result.completeExceptionally(
                    CancellationException("TileSetCoordinator is closing"),
                )
            }
            // Stop a running publication before releasing `currentLeases`. The mailbox
            // is already closed, so no replacement request can start after this join.
            publicationJob.cancel(CancellationException("TileSetCoordinator is closing"))
            publicationJob.join()
            currentLeases.values.toList().also { currentLeases.clear() }
        }
        // Leases are closed after runBlocking has returned, on the calling thread.
        leases.forEach { it.close() }
        scope.cancel()
    }

    private companion object {
        const val TAG = "TileSetCoordinator"
        const val LOG_EVERY = 25L
        val DEBUG_DIAGNOSTICS = false
    }
}
