/*
 * Hosts a Mapbox custom layer that keeps a GPU texture of field data matching the visible tiles
 * and answers point queries against it. Callers on any thread write sources, the camera's tile
 * range, queued queries and finished textures into the lock-guarded SharedData, then call
 * requestMapUpdate so the map runs prerender. Prerender copies that state under the lock, adopts
 * any finished texture into FieldSourceData, submits a new FieldTextureRequest to the
 * MosaicTextureCoordinator when sources or range changed, and answers queued queries against the
 * current texture. initialize must run before textures or queries are accepted; deinitialize and
 * contextLost fail pending queries and drop the coordinator and its coroutine scope.
 */
package com.zalmedex.map_particles

import android.content.Context
import android.util.Log
import com.mapbox.common.Cancelable
import com.mapbox.maps.CustomLayerHost
import com.mapbox.maps.CustomLayerRenderConfiguration
import com.mapbox.maps.CustomLayerRenderParameters
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.TileCoverOptions
import java.util.ArrayDeque
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/**
 * onMapUpdateRequest is invoked to make the map render again so prerender picks up queued work;
 * onFieldChanged receives an event for each adopted texture and null when the field stops being
 * valid.
 */
class FieldSource(
  val context: Context,
  val tileDownloader: TileDownloader,
  val onMapUpdateRequest: () -> Unit,
  val onFieldChanged: (FieldChangedEventData?) -> Unit
) : CustomLayerHost {
  /**
   * One batch of points from a single queryFieldAtCoordinates call; onComplete gets one result per
   * point, from failFieldQuery or from a slice sized to points in processFieldQueries.
   */
  private data class PendingFieldQuery(
    val points: List<FieldQueryPoint>,
    val onComplete: (List<FieldQueryResult>) -> Unit
  )

  /**
   * State crossed between threads; every read and write of it goes through
   * synchronized(sharedData).
   */
  private class SharedData {
    var sources: LayerSources = LayerSources()
    var mapTileRange: TileRange? = null
    var newTexture: MultiSourceTexture? = null
    val pendingFieldQueries = ArrayDeque<PendingFieldQuery>()
    var initialized = false
    /**
     * Last submitted request; null means no texture is wanted, so onTextureReady discards anything
     * that arrives.
     */
    var lastTextureRequest: FieldTextureRequest? = null
    /**
     * Generation returned by the coordinator for the last submit; arriving textures with a lower
     * generation are stale and get freed.
     */
    var currentTextureGeneration: Long = 0
  }

  private var coroutineScope: CoroutineScope? = null
  private var mosaicTextureCoordinator: MosaicTextureCoordinator? = null

  private val fieldQuery = FieldQuery()
  /**
   * True once a texture has been applied to sourceData; gates queries and the data getter.
   */
  private var dataValid = false
  private var sourceData = FieldSourceData()

  private val sharedData = SharedData()
  /**
   * Starts true so no update is requested before the first prerender clears it; while true,
   * further requestMapUpdate calls collapse into the one already pending.
   */
  private val mapUpdatePending = AtomicBoolean(true)

  /**
   * Values as last seen by prerender, compared against SharedData to detect changes.
   */
  private var sources = LayerSources()
  private var mapTileRange: TileRange? = null
  private var sourceChanged = false
  private var mapTileRangeChanged = false

  private var cameraCancelable: Cancelable? = null

  /**
   * sourceData.update deletes the previous texture and buffer before storing the new ids, so the
   * old GL objects are released here.
   */
  private fun applyTexture(newTexture: MultiSourceTexture) {
    sourceData.update(newTexture.textureId, newTexture.uniformBufferId)
    dataValid = true
    onFieldChanged(FieldChangedEventData.fromTexture(newTexture))
  }

  private fun failFieldQuery(request: PendingFieldQuery) {
    request.onComplete(request.points.map { FieldQueryResult.Failure(FieldQueryError.NO_DATA) })
  }

  /**
   * Setting mapUpdatePending makes requestMapUpdate a no-op until a later prerender; the queued
   * queries are copied out under the lock and failed after it is released.
   */
  private fun finishDeinitialize() {
    mapUpdatePending.set(true)

    val pendingFieldQueries = synchronized(sharedData) {
      val pending = ArrayList(sharedData.pendingFieldQueries)
      sharedData.pendingFieldQueries.clear()
      sharedData.currentTextureGeneration = 0
      sharedData.lastTextureRequest = null
      pending
    }

    pendingFieldQueries.forEach { failFieldQuery(it) }

    mosaicTextureCoordinator?.close()
    mosaicTextureCoordinator = null

    coroutineScope?.cancel()
    coroutineScope = null
  }

  /**
   * Clearing lastTextureRequest makes onTextureReady discard any texture still in flight and lets
   * the next requestNewTextureIfNeeded submit again; onFieldChanged(null) fires only if valid data
   * existed.
   */
  private fun invalidate() {
    val newTexture = synchronized(sharedData) {
      sharedData.lastTextureRequest = null
      val texture = sharedData.newTexture
      sharedData.newTexture = null
      texture
    }

    newTexture?.free()

    sourceData.deinitialize()

    if (dataValid) {
      dataValid = false
      onFieldChanged(null)
    }
  }

  /**
   * Coordinator callback: a texture is kept only when initialized, a request is outstanding and
   * its generation is not older than the latest submit, and it then replaces any texture prerender
   * has not taken yet. Example: after submits returning 3 then 4, a generation-3 texture arriving
   * late is freed.
   */
  private fun onTextureReady(newTexture: MultiSourceTexture) {
    // Either the rejected texture or the one it replaces gets freed below
    var textureToFree: MultiSourceTexture? = newTexture

    val shouldRequestUpdate = synchronized(sharedData) {
      if (!sharedData.initialized) {
        return@synchronized false
      }

      if (sharedData.lastTextureRequest == null) {
        return@synchronized false
      }

      if (newTexture.generation < sharedData.currentTextureGeneration) {
        return@synchronized false
      }

      textureToFree = sharedData.newTexture
      sharedData.newTexture = newTexture
      true
    }

    // Freed outside the lock.
    textureToFree?.free()

    if (shouldRequestUpdate) {
      requestMapUpdate()
    }
  }

  /**
   * All points go through one query pass and results are cut back per request by offset: with
   * requests of 2 and 3 points, the first gets results 0..1 and the second 2..4.
   */
  private fun processFieldQueries(queries: List<PendingFieldQuery>) {
    if (queries.isEmpty()) {
      return
    }

    if (!dataValid) {
      queries.forEach { failFieldQuery(it) }
      return
    }

    val allPoints = queries.flatMap { it.points }
    if (allPoints.isEmpty()) {
      queries.forEach { it.onComplete(emptyList()) }
      return
    }

    val results = fieldQuery.query(sourceData, allPoints)
    var offset = 0
    queries.forEach { query ->
      val nextOffset = offset + query.points.size
      query.onComplete(results.slice(offset until nextOffset))
      offset = nextOffset
    }
  }

  /**
   * getAndSet lets only the first caller since the last prerender fire onMapUpdateRequest.
   */
  private fun requestMapUpdate() {
    if (mapUpdatePending.getAndSet(true)) {
      return
    }

    onMapUpdateRequest()
  }

  /**
   * Target zoom is the map's zoom capped at the deepest coverage zoom among layers; each layer
   * then gets its own range and layers with no overlap are dropped. Example: map at z 10 with
   * coverages at z 6 and 8 targets z 8.
   */
  private fun requestNewTextureIfNeeded() {
    if (sources.layers.isEmpty()) {
      return
    }

    val coordinator = mosaicTextureCoordinator ?: return
    val mapRange = mapTileRange ?: return
    val maxCoverageZoom = sources.layers.maxOf { it.mapCoverage.z }
    val targetRange = mapRange.toZoomLevel(mapRange.z.min(maxCoverageZoom))
    val sourceAndRanges = sources.layers.mapNotNull { layer ->
      val range = tileRangeForSource(layer, targetRange)
        ?: return@mapNotNull null
      SourceAndRange(layer, range)
    }

    // No layer overlaps the view, so the current texture is dropped.
    if (sourceAndRanges.isEmpty()) {
      invalidate()
      return
    }

    val request = FieldTextureRequest(
      sources.tag,
      targetRange,
      sourceAndRanges
    )

    synchronized(sharedData) {
      // When the last request contains the new one, nothing is submitted and the generation stays
      // unchanged.
      if (sharedData.lastTextureRequest?.contains(request) == true) {
        return@synchronized
      }

      sharedData.lastTextureRequest = request
      sharedData.currentTextureGeneration = coordinator.submit(request)
    }
  }

  private fun setTileRanges(map: MapboxMap) {
    val tileRange = map.tileRangeBetween(0, 20)
      ?: return

    synchronized(sharedData) {
      sharedData.mapTileRange = tileRange
    }
  }

  /**
   * Without a context GL objects cannot be deleted, so their ids are reset instead of freed.
   */
  override fun contextLost() {
    val initialized = synchronized(sharedData) {
      sharedData.initialized
    }

    if (!initialized) {
      return
    }

    Log.d(TAG, "Context lost")

    fieldQuery.contextLost()
    sourceData.contextLost()

    synchronized(sharedData) {
      sharedData.initialized = false
      sharedData.newTexture = null
    }

    finishDeinitialize()
  }

  /**
   * Unlike contextLost, GL objects are deleted and the unapplied texture is freed.
   */
  override fun deinitialize() {
    val initialized = synchronized(sharedData) {
      sharedData.initialized
    }

    if (!initialized) {
      return
    }

    Log.d(TAG, "Deinitializing")

    fieldQuery.deinitialize()
    sourceData.deinitialize()

    val newTexture = synchronized(sharedData) {
      val texture = sharedData.newTexture
      sharedData.initialized = false
      sharedData.newTexture = null
      texture
    }

    newTexture?.free()

    finishDeinitialize()
  }

  /**
   * Null until initialized and a texture has been applied.
   */
  internal val data: FieldSourceData? get() {
    val initialized = synchronized(sharedData) {
      sharedData.initialized
    }

    if (!initialized) {
      return null
    }

    if (!dataValid) {
      return null
    }

    return sourceData
  }

  /**
   * If building the coordinator or setting up the query throws, both are torn down and the error
   * rethrown, leaving initialized false. The change flags are set so the first prerender submits a
   * request from the sources and range already stored.
   */
  override fun initialize() {
    val initialized = synchronized(sharedData) {
      sharedData.initialized
    }

    if (initialized) {
      return
    }

    Log.d(TAG, "Initializing")

    coroutineScope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    try {
      mosaicTextureCoordinator = MosaicTextureCoordinator(
        coroutineScope!!,
        tileDownloader
      ) { onTextureReady(it) }
      fieldQuery.initialize()
    } catch (e: Throwable) {
      Log.e(TAG, "Failed to initialize MosaicTextureCoordinator", e)
      fieldQuery.deinitialize()
      mosaicTextureCoordinator?.close()
      mosaicTextureCoordinator = null
      throw e
    }

    mapTileRangeChanged = true
    sourceChanged = true
    dataValid = false

    synchronized(sharedData) {
      sharedData.initialized = true
    }
  }

  /**
   * Clearing mapUpdatePending first lets requests made during this frame schedule another update.
   * Steps run in order: adopt a finished texture, detect source and range changes, request a
   * texture, then answer queries, so queries see a texture applied in this same frame.
   */
  override fun prerender(parameters: CustomLayerRenderParameters): CustomLayerRenderConfiguration {
    mapUpdatePending.set(false)

    val pendingFieldQueries = synchronized(sharedData) {
      if (!sharedData.initialized) {
        return super.prerender(parameters)
      }

      if (sharedData.pendingFieldQueries.isEmpty()) {
        null
      } else {
        ArrayList(sharedData.pendingFieldQueries).also {
          sharedData.pendingFieldQueries.clear()
        }
      }
    }

    var newSources: LayerSources = LayerSources()
    var newMapTileRange: TileRange? = null
    var newTexture: MultiSourceTexture? = null

    synchronized(sharedData) {
      newSources = sharedData.sources
      newMapTileRange = sharedData.mapTileRange
      newTexture = sharedData.newTexture

      sharedData.newTexture = null
    }

    if (newTexture != null) {
      applyTexture(newTexture)
    }

    if (sources != newSources) {
      sources = newSources

      // With no layers there is nothing to show, so the texture is dropped and no request is made.
      if (sources.layers.isEmpty()) {
        invalidate()
        sourceChanged = false
      } else {
        sourceChanged = true
      }
    }

    // A null shared range, before any camera update, keeps the previous one.
    if (
      newMapTileRange != null &&
      mapTileRange != newMapTileRange
    ) {
      mapTileRange = newMapTileRange
      mapTileRangeChanged = true
    }

    if (mapTileRangeChanged || sourceChanged) {
      requestNewTextureIfNeeded()

      sourceChanged = false
      mapTileRangeChanged = false
    }

    if (pendingFieldQueries != null) {
      processFieldQueries(pendingFieldQueries)
    }

    return super.prerender(parameters)
  }

  /**
   * Queued until the next prerender; when not initialized the callback runs right away on the
   * calling thread with NO_DATA for every point.
   */
  fun queryFieldAtCoordinates(
    points: List<FieldQueryPoint>,
    onComplete: (List<FieldQueryResult>) -> Unit
  ) {
    val request = PendingFieldQuery(points, onComplete)

    val accepted = synchronized(sharedData) {
      if (!sharedData.initialized) {
        return@synchronized false
      }

      sharedData.pendingFieldQueries.addLast(request)
      true
    }

    if (accepted) {
      requestMapUpdate()
    } else {
      failFieldQuery(request)
    }
  }

  /**
   * Draws nothing; the texture is exposed through data.
   */
  override fun render(parameters: CustomLayerRenderParameters) {
  }

  fun setSources(sources: LayerSources) {
    synchronized(sharedData) {
      sharedData.sources = sources
    }

    requestMapUpdate()
  }

  /**
   * Tracks the camera so the shared tile range follows the view, and seeds it immediately.
   */
  fun subscribe(map: MapboxMap) {
    cameraCancelable = map.subscribeCameraChanged {
      setTileRanges(map)
    }

    setTileRanges(map)
  }

  fun unsubscribe() {
    cameraCancelable?.cancel()
    cameraCancelable = null
  }

  companion object {
    private const val TAG = "FieldSource"
  }
}

/**
 * Tile size in pixels passed to the tile cover.
 */
const val TILE_SIZE = 512

private fun Byte.max(other: Byte) = if (this > other) this else other

internal fun Byte.min(other: Byte) = if (this < other) this else other

/**
 * Null when the cover returns no tiles.
 */
internal fun MapboxMap.tileRangeBetween(minZoom: Byte, maxZoom: Byte):TileRange? {
    val tileCoverOptions = TileCoverOptions.Builder()
        .maxZoom(maxZoom)
        .minZoom(minZoom)
        .roundZoom(false)
        .tileSize(TILE_SIZE.toShort())
        .build()
    val tiles = this.tileCover(tileCoverOptions, null)
    if (tiles.isEmpty()) return null
    return TileRange.fromTileList(tiles)

}
/**
 * Picks a zoom at least source.minZoom and at most the coverage zoom, then intersects the source
 * coverage and the view at that zoom. Example: minZoom 3, coverage z 6: a view at z 2 gives level
 * 3, a view at z 9 gives level 6.
 */
internal fun tileRangeForSource(source: LayerSource, tileRange: TileRange): TileRange? {
    val level = source.minZoom.max(tileRange.z).min(source.mapCoverage.z)
    val coverage = source.mapCoverage.toZoomLevel(level)

    return coverage.overlap(tileRange.toZoomLevel(level))
}
