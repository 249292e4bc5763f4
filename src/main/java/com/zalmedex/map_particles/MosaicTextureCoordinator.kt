/*
 * Turns camera-driven texture requests into uploaded GPU mosaics, keeping at most one publish
 * running at a time. Each submit stamps a new generation and drops it into a one-slot channel that
 * keeps only the newest unread request. A single worker coroutine takes requests from it, expands
 * each into per-tile URL requests, waits for a tile snapshot from the tile-set coordinator,
 * throttles, and hands the bitmaps to the EGL uploader. A request that arrives while a publish is
 * running cancels that publish before the newer one starts.
 */
package com.zalmedex.map_particles

import android.os.SystemClock
import android.util.Log
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.coroutineContext
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.selects.select

/**
 * Owns the stateful tile request, cache, and publication lifecycle for map texturing.
 *
 * Work is submitted as monotonically increasing generations, but only one publication is allowed to
 * render into the next GPU mosaic at a time. A newer generation immediately supersedes a stale
 * in-flight publication, allowing us to abandon work that no longer matches the latest camera.
 */
class MosaicTextureCoordinator(
    parentScope: CoroutineScope,
    downloader: TileDownloader,
    onTextureReady: (MultiSourceTexture) -> Unit,
) : AutoCloseable {

    /**
     * The SupervisorJob is a child of the parent's job, so cancelling this scope leaves the parent
     * running, while cancelling the parent still tears this scope down.
     */
    private val scope =
        CoroutineScope(
            parentScope.coroutineContext + SupervisorJob(parentScope.coroutineContext.job)
        )
    private val tileRepository = TileRepository(scope, downloader)
    private val tileSetCoordinator = TileSetCoordinator(scope, tileRepository)
    val textureUploader: EglTextureUploader
    init {
        // The uploader is built after the repository and coordinator already exist, so if its
        // constructor throws, they and the scope are released here, because close() can never be
        // called on a half-built object.
        textureUploader =
            try {
                EglTextureUploader(onTextureReady = onTextureReady)
            } catch (t: Throwable) {
                tileSetCoordinator.close()
                tileRepository.close()
                scope.cancel()
                throw t
            }
    }
    /** Monotonically increasing identity for the latest submitted texture request. */
    private var currentGeneration = AtomicLong(0)
    /**
     * With one slot and DROP_OLDEST, trySend does not fail while the channel is open; if submits
     * 5, 6 and 7 arrive while the worker is busy, only 7 is left to read.
     */
    private val pendingRequests =
        Channel<PendingTextureRequest>(capacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    /**
     * Launched in an initializer, so it must come after pendingRequests and textureUploader have
     * been assigned.
     */
    private val publicationJob = scope.launch { processPendingRequests() }
    private val publishCount = AtomicLong(0)
    private val throttledPublishes = AtomicLong(0)
    private val lastPublishStartMs = AtomicLong(0)

    /**
     * publishTexture records lastPublishStartMs before it asks for tiles, so the elapsed time
     * counts from the start of the current publish; if that was 30 ms ago, this waits 45 ms.
     */
    private suspend fun maybeThrottlePublish() {
        val nowMs = SystemClock.elapsedRealtime()
        val elapsedMs = nowMs - lastPublishStartMs.get()
        if (elapsedMs >= MIN_PUBLISH_INTERVAL_MS) {
            coroutineContext.ensureActive()
            return
        }

        val delayMs = MIN_PUBLISH_INTERVAL_MS.milliseconds - elapsedMs.milliseconds
        if (DEBUG_DIAGNOSTICS) {
            throttledPublishes.incrementAndGet()
        }
        delay(delayMs)
    }

    private suspend fun processPendingRequests() {
        // Returns at once if the channel is closed before any request arrives.
        var pending = pendingRequests.receiveCatching().getOrNull() ?: return

        while (true) {
            val publishJob =
                CoroutineScope(coroutineContext).launch {
                    try {
                        coroutineContext.ensureActive()
                        val flatRequests =
                            pending.request.sourcesAndRanges.flatMap { sourceAndRange ->
                                sourceAndRange.source.templates.flatMap { template ->
                                    sourceAndRange.source.mapCoverage
                                        .toZoomLevel(sourceAndRange.tileRange.z)
                                        .overlapTiles(sourceAndRange.tileRange)
                                        .map { tile ->
                                            TileRequest(key = TileKey(tile.makeTileUrl(template.urlTemplate)))
                                        }
                                }
                            }
                        coroutineContext.ensureActive()
                        publishTexture(
                            generation = pending.generation,
                            request = pending.request,
                            tileRequests = flatRequests,
                        )
                    } catch (t: CancellationException) {
                        // Cancellation is rethrown so a superseded publish ends as cancelled; any
                        // other failure is only logged and the loop goes on.
                        throw t
                    } catch (t: Throwable) {
                        Log.w(TAG, "Failed to publish generation=${pending.generation}", t)
                    }
                }
            // Waits for whichever comes first: the publish finishing, which yields null, or a
            // newer request. A closed channel also yields null here.
            val nextPending =
                select<PendingTextureRequest?> {
                    publishJob.onJoin { null }
                    pendingRequests.onReceiveCatching { it.getOrNull() }
                }

            // Does nothing if the job has already finished; join then waits for a cancelled
            // publish to unwind, and release its snapshot, before the next one starts.
            publishJob.cancel(CancellationException("Superseded by newer tile request"))
            publishJob.join()

            if (nextPending != null) {
                pending = nextPending
                continue
            }

            // The publish finished with nothing newer queued, so block for the next request, or
            // stop once the channel is closed.
            pending = pendingRequests.receiveCatching().getOrNull() ?: return
        }
    }

    internal suspend fun publishTexture(
        generation: Long,
        request: FieldTextureRequest,
        tileRequests: List<TileRequest>,
    ) {
        lastPublishStartMs.set(SystemClock.elapsedRealtime())
        // With diagnostics off the id stays 0, so the LOG_EVERY check below always passes, but
        // diag prints nothing.
        val publishId = if (DEBUG_DIAGNOSTICS) publishCount.incrementAndGet() else 0L
        // use closes the snapshot once the upload returns or is cancelled.
        tileSetCoordinator.submit(tileRequests).use { snapshot ->
            maybeThrottlePublish()

            if (publishId % LOG_EVERY == 0L) {
                diag(
                    "publish#$publishId generation=$generation " +
                        "tileRequests=${tileRequests.size} tilesReady=${snapshot.tiles.size} " +
                        "throttled=${throttledPublishes.get()}"
                )
            }

            // Tiles whose lease has no bitmap are left out, and the rest are keyed by tile URL.
            val bitmapsByTileKey =
                buildMap(snapshot.tiles.size) {
                    for ((tileKey, lease) in snapshot.tiles) {
                        lease.value?.let { put(tileKey.url, it) }
                    }
                }
            textureUploader.publishCombinedTexture(
                generation = generation,
                textureRequest = request,
                tileSet = bitmapsByTileKey,
            )
        }
    }

    /**
     * Closes the owned publication pipeline.
     */
    override fun close() {
        // Closing the channel first makes later submits fail fast; the worker is then cancelled
        // and awaited before the parts it uses are closed, in reverse order of creation.
        runBlocking {
            pendingRequests.close()
            publicationJob.cancel()
            publicationJob.join()
        }
        tileSetCoordinator.close()
        tileRepository.close()
        textureUploader.close()
        scope.cancel()
    }

    /**
     * Increments to a new generation and kicks off tile fetches + GPU composition.
     *
     * @return the generation ID assigned to this submission.
     */
    fun submit(request: FieldTextureRequest): Long {
        val generation = currentGeneration.incrementAndGet()
        if (generation % LOG_EVERY == 0L) {
            diag("submit#$generation throttled=${throttledPublishes.get()}")
        }
        val sendResult =
            pendingRequests.trySend(
                PendingTextureRequest(generation = generation, request = request)
            )
        // trySend fails only once the channel is closed, since a full slot just drops its older
        // request.
        if (sendResult.isFailure) {
            diag("Dropping submit#$generation: publication worker is closing")
        }

        return generation
    }
    private data class PendingTextureRequest(
        val generation: Long,
        val request: FieldTextureRequest,
    )

    private companion object {
        const val TAG = "MosaicTextureCoordinator"
        val DEBUG_DIAGNOSTICS = false
        // We coalesce publication below ~13 FPS so the consumer paints only the most recent
        // mosaic for each throttle window.
        const val MIN_PUBLISH_INTERVAL_MS: Long = 75
        const val LOG_EVERY = 25L

        fun diag(message: String) {
            if (DEBUG_DIAGNOSTICS) {
                Log.d(TAG, message)
            }
        }
    }
}
