/*
 * Builds one FieldSource that downloads tiles through a shared OkHttp client with a disk cache,
 * gives it to child OrcaLayer features as their data source, and exposes it to the map as the
 * custom layer host. When this layer is added to a map, didAddToMap subscribes the source to the
 * map's MapboxMap and attaches every child feature; aboutToRemoveFromMap unsubscribes the source
 * and detaches the children. Both FieldSource callbacks are posted to the UI thread: one asks the
 * map to repaint, the other forwards field changes to the manager. New layerSources reach the
 * FieldSource only when they differ from the current value.
 */
package com.zalmedex.custommaplayers

import android.content.Context
import android.util.Log
import com.facebook.react.bridge.UiThreadUtil
import com.zalmedex.map_particles.FieldQueryPoint
import com.zalmedex.map_particles.FieldQueryResult
import com.zalmedex.map_particles.FieldSource
import com.zalmedex.map_particles.LayerSources
import com.zalmedex.map_particles.OkHttpTileDownloader
import com.mapbox.maps.CustomLayerHost
import com.rnmapbox.rnmbx.components.AbstractMapFeature
import com.rnmapbox.rnmbx.components.RemovalReason
import okhttp3.Cache
import okhttp3.OkHttpClient
import java.io.File

class OrcaFieldSourceLayer(context: Context, private val manager: OrcaFieldSourceLayerManager) :
    OrcaCustomMapLayer(context) {

    companion object {
        const val TAG = "OrcaFieldSourceLayer"

        // Every layer shares one client, and so one disk cache: OkHttp allows one per directory.
        private var sharedClient: OkHttpClient? = null
    }

    /**
     * The value is compared with equals, so assigning sources equal to the current ones does not
     * call setSources again.
     */
    var layerSources: LayerSources = LayerSources()
        set(value) {
            if (field != value) {
                field = value
                fieldSource.setSources(value)
            }
        }

    private val fieldSource: FieldSource
    /**
     * Child features are kept here so they can be attached and detached together with this layer;
     * as a set, adding the same feature twice keeps one entry.
     */
    private val layers = hashSetOf<AbstractMapFeature>()

    init {
        // The first layer constructed builds the client and stores it in sharedClient, and every
        // later layer reuses that client.
        val okHttpClient =
            sharedClient ?: OkHttpClient.Builder()
                .cache(
                    Cache(
                        File(context.cacheDir, "orca_custom_tile_cache"),
                        50L * 1024L * 1024L, // 50 MiB
                    ),
                )
                .build()
                .also { sharedClient = it }

        val downloader = OkHttpTileDownloader(okHttpClient)

        fieldSource =
            FieldSource(
                context = context,
                tileDownloader = downloader,
                onMapUpdateRequest = {
                    UiThreadUtil.runOnUiThread {
                        // If the layer is not attached to a map view when the post runs, the safe
                        // calls skip the repaint.
                        mMapView?.mapView?.mapboxMap?.triggerRepaint()
                    }
                },
                onFieldChanged = { data ->
                    UiThreadUtil.runOnUiThread {
                        manager.onFieldChanged(this, data)
                    }
                },
            )
    }

    fun addLayer(layer: AbstractMapFeature) {
        Log.d(TAG, "Adding $layer to $this")
        layers.add(layer)
        // A feature added before this layer is on a map is attached later, in didAddToMap.
        mMapView?.let { layer.addToMap(it) }
        if (layer is OrcaLayer) {
            layer.setSource(fieldSource)
        } 
    }

    fun removeLayer(layer: AbstractMapFeature) {
        Log.d(TAG, "Removing $layer from $this")
        layers.remove(layer)
        mMapView?.let { layer.removeFromMap(it, RemovalReason.VIEW_REMOVAL) }
        if (layer is OrcaLayer) {
            // Clearing the source means a removed OrcaLayer no longer refers to this layer's
            // FieldSource.
            layer.setSource(null)
        }
    }

    override fun aboutToRemoveFromMap() {
        // Without a map view neither method does anything, including leaving the subscription
        // unchanged.
        val mapView = mMapView ?: return
        fieldSource.unsubscribe()
        layers.forEach { it.removeFromMap(mapView, RemovalReason.VIEW_REMOVAL) }
    }

    override fun didAddToMap() {
        val mapView = mMapView ?: return
        fieldSource.subscribe(mapView.mapView.mapboxMap)
        layers.forEach { it.addToMap(mapView) }
    }

    override fun getHost(): CustomLayerHost = fieldSource

    /**
     * Query field values at multiple locations.
     * @param coordinates List of coordinate pairs to query
     * @param onComplete Callback with results when query completes
     */
    fun queryFieldAtCoordinates(
        coordinates: List<Pair<Double, Double>>,
        onComplete: (List<FieldQueryResult>) -> Unit,
    ) {
        // Each pair is (lon, lat), as the module parses it.
        val points = coordinates.map { FieldQueryPoint(lon = it.first, lat = it.second) }
        fieldSource.queryFieldAtCoordinates(points, onComplete)
    }
}
