// Stand-in for the Mapbox Maps SDK's MapboxMap: a plain renderer. It keeps the camera, the style's
// layers and sources and the subscriptions (camera changed, map idle, style loaded); tileCover
// gives the tiles that the camera's view covers; triggerRepaint draws one frame through each custom
// layer's host with its view's size and the camera's zoom.
package com.mapbox.maps

import android.util.Log
import android.view.View
import com.mapbox.common.Cancelable
import com.mapbox.maps.extension.style.layers.CustomLayer
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.PI
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.log2
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.tan

class MapboxMap internal constructor(private val view: View) {
    var cameraState: CameraOptions = CameraOptions()
        private set

    private val layers = CopyOnWriteArrayList<CustomLayer>()
    // Hosts that initialized (true) or failed to (false); a host is initialized once.
    private val hostStates = HashMap<CustomLayer, Boolean>()
    private val sources = LinkedHashMap<String, GeoJsonSource>()
    private val cameraChanged = CopyOnWriteArrayList<() -> Unit>()
    private val mapIdle = CopyOnWriteArrayList<() -> Unit>()
    private val styleLoaded = CopyOnWriteArrayList<() -> Unit>()
    private var drawing = false
    private var repaintRequested = false

    val styleLayers: List<CustomLayer>
        get() = layers.toList()

    fun setCamera(camera: CameraOptions) {
        cameraState = camera
        cameraChanged.forEach { it() }
    }

    /**
     * In the Maps SDK this callback receives a CameraChanged event (and map idle a MapIdle event);
     * here every callback takes no argument.
     */
    fun subscribeCameraChanged(callback: () -> Unit): Cancelable = subscribe(cameraChanged, callback)

    fun subscribeMapIdle(callback: () -> Unit): Cancelable = subscribe(mapIdle, callback)

    /**
     * Nothing here ever calls the style-loaded callbacks, unlike the SDK, which calls them once a
     * style finishes loading.
     */
    fun subscribeStyleLoaded(callback: () -> Unit): Cancelable = subscribe(styleLoaded, callback)

    private fun subscribe(list: MutableList<() -> Unit>, callback: () -> Unit): Cancelable {
        list.add(callback)
        return Cancelable { list.remove(callback) }
    }

    internal fun addStyleLayer(layer: CustomLayer, below: String?) {
        check(layers.none { it.layerId == layer.layerId }) { "Layer ${layer.layerId} already exists" }
        val index = layers.indexOfFirst { it.layerId == below }
        if (index < 0) layers.add(layer) else layers.add(index, layer)
    }

    fun removeStyleLayer(layerId: String) {
        val layer = layers.firstOrNull { it.layerId == layerId } ?: return
        layers.remove(layer)
        if (hostStates.remove(layer) == true) {
            layer.host.deinitialize()
        }
    }

    fun addStyleSource(source: GeoJsonSource) {
        check(source.sourceId !in sources) { "Source ${source.sourceId} already exists" }
        sources[source.sourceId] = source
    }

    fun getStyleSource(sourceId: String): Any? = sources[sourceId]

    /** Tiles of the camera's view (or of [cameraOptions]'s) at the options' zoom, rows then columns. */
    fun tileCover(options: TileCoverOptions, cameraOptions: CameraOptions?): List<CanonicalTileID> {
        val camera = cameraOptions ?: cameraState
        val tileSize = (options.tileSize ?: 512).toDouble()
        val exactZoom = camera.zoom + log2(512.0 / tileSize)
        val z = (if (options.roundZoom == true) exactZoom.roundToInt() else floor(exactZoom).toInt())
            .coerceIn((options.minZoom ?: 0).toInt(), (options.maxZoom ?: 22).toInt())
        val tiles = 1 shl z
        // The camera's centre and the view's half extent, as fractions of the Web Mercator world.
        val worldPixels = 512.0 * 2.0.pow(camera.zoom)
        val latitude = camera.latitude.coerceIn(-85.05112878, 85.05112878) * PI / 180
        val centreX = (camera.longitude + 180) / 360
        val centreY = (1 - ln(tan(latitude) + 1 / cos(latitude)) / PI) / 2
        val halfWidth = view.width / 2.0 / worldPixels
        val halfHeight = view.height / 2.0 / worldPixels
        val west = floor((centreX - halfWidth) * tiles).toInt()
        val east = maxOf(west, ceil((centreX + halfWidth) * tiles).toInt() - 1)
        val north = floor((centreY - halfHeight) * tiles).toInt().coerceIn(0, tiles - 1)
        val south = (ceil((centreY + halfHeight) * tiles).toInt() - 1).coerceIn(north, tiles - 1)
        val xs = if (east - west + 1 >= tiles) (0 until tiles).toList() else (west..east).map { it.mod(tiles) }
        return (north..south).flatMap { y -> xs.map { x -> CanonicalTileID(z.toByte(), x, y) } }
    }

    /**
     * The SDK's triggerRepaint only schedules a frame on its render thread; this stub draws at
     * once on the calling thread and then calls the map idle callbacks.
     */
    fun triggerRepaint() {
        // Frames do not nest: a repaint asked for during a frame draws the next one.
        if (drawing) {
            repaintRequested = true
            return
        }
        drawing = true
        try {
            do {
                repaintRequested = false
                drawFrame()
            } while (repaintRequested)
        } finally {
            drawing = false
        }
        mapIdle.forEach { it() }
    }

    /**
     * contextLost is never called here, while the SDK calls it on a host whose graphics context
     * was lost.
     */
    private fun drawFrame() {
        val parameters = CustomLayerRenderParameters(view.width.toDouble(), view.height.toDouble(), cameraState.zoom)
        for (layer in layers) {
            if (layer !in hostStates) {
                hostStates[layer] = try {
                    layer.host.initialize()
                    true
                } catch (e: Throwable) {
                    Log.e(TAG, "Custom layer ${layer.layerId} failed to initialize", e)
                    false
                }
            }
            if (hostStates[layer] == true) {
                layer.host.prerender(parameters)
                layer.host.render(parameters)
            }
        }
    }

    private companion object {
        const val TAG = "Mbgl-Renderer"
    }
}
