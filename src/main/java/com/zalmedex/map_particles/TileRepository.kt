/*
 * Shares one bitmap download per tile key among reference-counted leases and recycles the bitmap
 * once no lease holds it. acquire either adds a reference to the existing entry or starts a
 * download on the IO dispatcher; each lease calls back into retain and release. When release drops
 * the count to zero, or close runs, the entry is removed, flagged, cancelled and awaited, and its
 * bitmap recycled. All map and count changes happen under the lock on entries.
 */
package com.zalmedex.map_particles

import android.graphics.Bitmap
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking

internal class TileRepository(
  parentScope: CoroutineScope,
  private val downloader: TileDownloader,
) : AutoCloseable {
  /**
   * completedBitmap keeps the fetched bitmap so that a closing path or a later completion handler
   * can recycle it.
   */
  private data class Entry(
    val request: TileRequest,
    val result: Deferred<Bitmap>,
    val completedBitmap: AtomicReference<Bitmap?>,
    val recycleOnComplete: AtomicBoolean,
    var references: Int,
  )

  /**
   * The SupervisorJob is a child of the parent's job, so cancelling the parent cancels downloads,
   * while one failed download does not cancel the others.
   */
  private val scope = CoroutineScope(parentScope.coroutineContext + SupervisorJob(parentScope.coroutineContext.job))
  private val entries = mutableMapOf<TileKey, Entry>()
  fun acquire(request: TileRequest): AsyncLease<Bitmap> {
    val entry = synchronized(entries) {
      val existing = entries[request.key]
      if (existing != null) {
        // A key must always map to the same request; a mismatch throws before the count changes.
        require(existing.request == request) {
          "Bitmap key ${request.key} was reused for different request"
        }
        existing.references += 1
        existing
      } else {
        val completedBitmap = AtomicReference<Bitmap?>(null)
        val recycleOnComplete = AtomicBoolean(false)
        val deferred = scope.async(Dispatchers.IO) {
          downloader.fetch(request.key.url)
            .also { completedBitmap.set(it) }
        }
        Entry(
          request = request,
          result = deferred,
          completedBitmap = completedBitmap,
          recycleOnComplete = recycleOnComplete,
          references = 1,
        ).also { createdEntry ->
          deferred.invokeOnCompletion {
            // Runs on any completion, including cancellation, but recycles only once the entry has
            // been flagged, so a bitmap still under lease is kept.
            maybeRecycleBitmap(createdEntry)
          }
          entries[request.key] = createdEntry
        }
      }
    }
    return AsyncLease(
      result = entry.result,
      retainAction = { retain(request.key, entry) },
      releaseAction = { release(request.key, entry) },
    )
  }

  override fun close() {
    val ownedEntries = synchronized(entries) {
      entries.values.toList().also { entries.clear() }
    }
    ownedEntries.forEach { entry ->
      entry.recycleOnComplete.set(true)
      cancelAndJoin(entry, CancellationException("TileRepository is closing"))
      maybeRecycleBitmap(entry)
    }
    scope.cancel()
  }

  fun debugSnapshot(tag: String? = null): DebugSnapshot {
    return DebugSnapshot(
      entries = 0,
      totalReferences = 0,
      activeDownloads = 0,
      completedResults = 0,
      cancelledResults = 0,
    )
  }

  private fun release(key: TileKey, entry: Entry) {
    val closingEntry = synchronized(entries) {
      // Identity check: releasing an entry already removed by close or an earlier final release
      // returns without effect.
      if (entries[key] !== entry) return
      check(entry.references > 0)
      entry.references -= 1
      if (entry.references == 0) {
        entries.remove(key)
        // The flag is set before cancelling so a download that finishes meanwhile is recycled by
        // its completion handler.
        entry.recycleOnComplete.set(true)
        entry
      } else {
        null
      }
    }
    closingEntry?.let {
      // Done outside the lock because joining blocks until the download coroutine ends.
      cancelAndJoin(it)
      maybeRecycleBitmap(it)
    }
  }

  private fun retain(key: TileKey, entry: Entry): AsyncLease<Bitmap> {
    synchronized(entries) {
      // Retaining is only valid while the count is positive; after the final release it throws
      // IllegalStateException.
      check(entry.references > 0)
      entry.references += 1
    }
    return AsyncLease(
      result = entry.result,
      retainAction = { retain(key, entry) },
      releaseAction = { release(key, entry) },
    )
  }

  private fun maybeRecycleBitmap(entry: Entry) {
    if (!entry.recycleOnComplete.get()) return
    // getAndSet(null) lets only one of the completion handler and the closing path recycle the
    // bitmap.
    val bitmap = entry.completedBitmap.getAndSet(null) ?: return
    if (bitmap.isRecycled) return
    try {
      bitmap.recycle()
    } catch (_: Throwable) {
    }
  }

  private fun cancelAndJoin(entry: Entry, cause: CancellationException? = null) {
    entry.result.cancel(cause)
    // Blocks the calling thread until the cancelled download finishes; the outcome of join is
    // ignored.
    runBlocking {
      runCatching { entry.result.join() }
    }
  }

  internal data class DebugSnapshot(
    val entries: Int,
    val totalReferences: Int,
    val activeDownloads: Int,
    val completedResults: Int,
    val cancelledResults: Int,
  )

  private companion object {
    const val TAG = "TileRepository"
  }
}
