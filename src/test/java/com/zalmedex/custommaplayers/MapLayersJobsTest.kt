/*
 * Builds the custom map layer views through the React host's UI manager, as JavaScript would, and
 * adds them to a map view laid out at 1024 by 1024 to check what reaches the map. Props go through
 * createView and setProps. A repaint runs each layer's host, and the evaluated helper reads that
 * host's per-frame values by reflection. The field source test serves tiles from a MockWebServer
 * and runs the main looper until the fieldChanged events dispatched after tiles arrive. The other
 * tests cover zoom-evaluated heatmap and particle props, the particle animator's life cycle, debug
 * options and the field query module's errors.
 */
package com.zalmedex.custommaplayers

import android.app.Activity
import android.os.Looper
import android.widget.FrameLayout
import com.facebook.react.ReactHost
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.events.Event
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.debugoptions.MapViewDebugOptions.CAMERA
import com.mapbox.maps.debugoptions.MapViewDebugOptions.COLLISION
import com.mapbox.maps.debugoptions.MapViewDebugOptions.TILE_BORDERS
import com.rnmapbox.rnmbx.components.RemovalReason.VIEW_REMOVAL
import com.rnmapbox.rnmbx.components.mapview.RNMBXMapView
import com.zalmedex.map_particles.LayerSource
import com.zalmedex.map_particles.LayerSources
import com.zalmedex.map_particles.TileRange
import com.zalmedex.map_particles.WeightedTemplate
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import javax.imageio.ImageIO
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

/** The map layers as JavaScript sets their props and calls their module. */
@RunWith(RobolectricTestRunner::class)
class MapLayersJobsTest {
    /**
     * The host is built with only this package, so the view and module names below resolve to its
     * classes.
     */
    private val host = ReactHost(RuntimeEnvironment.getApplication(), listOf(OrcaCustomMapLayersPackage()))
    /**
     * The UI manager is read only after start.
     */
    private val ui = host.start().let { host.uiManagerModule }
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * The layout gives the map a size; without it the camera would cover no tiles.
     */
    private val map = RNMBXMapView(activity).apply { mapView.layout(0, 0, 1024, 1024) }
    private val mapboxMap = map.mapView.mapboxMap

    init {
        // Views are created against a root view, which has to exist first.
        ui.addRootView(FrameLayout(activity))
    }

    /**
     * The view exists before its props are set, as with a new view coming from JavaScript.
     */
    private fun view(name: String, tag: Int, props: Map<String, Any?>) =
        ui.createView(name, tag).also { ui.setProps(tag, props) }

    /**
     * Advances the main looper's clock by millis and runs whatever falls due; 0 runs only what is
     * already queued.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** A field of what the layer's host last evaluated for a frame. */
    private fun evaluated(layerId: String, field: String): Any? {
        val host = mapboxMap.styleLayers.single { it.layerId == layerId }.host
        // Reads the host's private evaluated object and then one of its private fields; both names
        // are looked up as strings, so a rename fails here only at run time.
        val config = host.javaClass.getDeclaredField("evaluated").apply { isAccessible = true }.get(host)
        return config.javaClass.getDeclaredField(field).apply { isAccessible = true }.get(config)
    }

    private fun stops(linear: Boolean, zooms: List<Number>, values: List<Number>) =
        mapOf("linear" to linear, "zooms" to zooms, "values" to values)

    /** Waits, running the UI thread's queue, until the layer has dispatched count events. */
    private fun awaitViewEvents(count: Int): List<Event<*>> {
        // Tile responses come back on the server's threads, so the loop alternates idling the UI
        // queue with short sleeps and fails through check after ten seconds.
        val deadline = System.currentTimeMillis() + 10_000
        while (ui.eventDispatcher.dispatchedEvents.size < count) {
            check(System.currentTimeMillis() < deadline) { "fewer than $count view events" }
            idle()
            Thread.sleep(10)
        }
        return ui.eventDispatcher.dispatchedEvents
    }

    @Test
    fun j27FieldSourceLayerFetchesTheCamerasTilesAndSendsFieldChanged() {
        // Every tile is the same blank 2 by 2 PNG; only the requested paths matter.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB), "png", it) }.toByteArray()
        // Written from the server's threads and read on the test thread.
        val fetched = CopyOnWriteArrayList<String>()
        val server = MockWebServer()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                MockResponse().setBody(Buffer().write(png)).also { fetched.add(request.path!!) }
        }
        // Each URL template starts with its source's tag, so the fetched paths show which source
        // each tile came from.
        fun url(tag: String) = "http://${server.hostName}:${server.port}/$tag/{z}/{x}/{y}.png"
        fun source(tag: String, maxZoom: Int, useMaxZoom: Boolean, maxXY: Int) = mapOf(
            "tag" to tag, "minZoom" to 0, "maxZoom" to maxZoom, "useMaxZoom" to useMaxZoom,
            "minX" to 0, "maxX" to maxXY, "minY" to 0, "maxY" to maxXY,
            "templates" to listOf(mapOf("urlTemplate" to url(tag), "weight" to 1, "scales" to listOf(-20, 20))),
        )
        // gfs is given at its max zoom 2; ecmwf at its min zoom 0, scaled to its max zoom 1.
        val sources = mapOf("tag" to "wind", "layers" to listOf(source("gfs", 2, true, 3), source("ecmwf", 1, false, 0)))
        val layer = view("OrcaFieldSourceLayer", 2, mapOf("layerId" to "field", "layerSources" to sources)) as OrcaFieldSourceLayer
        fun expected(tag: String, coverage: TileRange) =
            LayerSource(tag, listOf(WeightedTemplate(url(tag), 1f, floatArrayOf(-20f, 20f))), coverage, 0)
        // gfs keeps zoom 2 with x and y from 0 to 3. ecmwf's one zoom 0 tile (maxX and maxY 0)
        // covers x and y 0 to 1 at zoom 1, hence TileRange(1, 0, 1, 0, 1).
        assertEquals(LayerSources("wind", listOf(expected("gfs", TileRange(2, 0, 3, 0, 3)), expected("ecmwf", TileRange(1, 0, 1, 0, 1)))), layer.layerSources)

        layer.addToMap(map)
        // Adding the layer puts exactly one style layer on the map, under its layerId.
        assertEquals(listOf("field"), mapboxMap.styleLayers.map { it.layerId })
        mapboxMap.setCamera(CameraOptions(zoom = 2.0))
        mapboxMap.triggerRepaint()
        // The first event arrives only after the camera's tiles have been fetched.
        val first = awaitViewEvents(1).single()
        fun tiles(z: Int, xWest: Int, xEast: Int, yNorth: Int, ySouth: Int) =
            """{"z":$z,"xWest":$xWest,"xEast":$xEast,"yNorth":$yNorth,"ySouth":$ySouth}"""
        fun payload(generation: Int, range: String, ecmwf: String) =
            """{"tag":"wind","textureRange":$range,"textureGeneration":$generation,"layers":[{"tag":"gfs","tileRange":$range},{"tag":"ecmwf","tileRange":$ecmwf}]}"""
        assertEquals("fieldChanged" to 2, first.eventName to first.viewTag)
        // The event name is fieldChanged but the data's type is the lower-case fieldchanged, and
        // the payload is a JSON string; textureGeneration is 1 here and 2 after the next camera.
        assertEquals(mapOf("type" to "fieldchanged", "payload" to payload(1, tiles(2, 1, 2, 1, 2), tiles(1, 0, 1, 0, 1))), first.eventData!!.toHashMap())
        // At zoom 2 the camera spans gfs columns and rows 1 to 2, which is four tiles; ecmwf's
        // whole zoom 1 range adds four more.
        val cameraTiles = listOf("/gfs/2/1/1", "/gfs/2/1/2", "/gfs/2/2/1", "/gfs/2/2/2", "/ecmwf/1/0/0", "/ecmwf/1/0/1", "/ecmwf/1/1/0", "/ecmwf/1/1/1")
        assertEquals(cameraTiles.map { "$it.png" }.sorted(), fetched.sorted())

        // A camera one gfs column east: only that column is new.
        fetched.clear()
        mapboxMap.setCamera(CameraOptions(longitude = 90.0, zoom = 2.0))
        mapboxMap.triggerRepaint()
        // Waits for a second event while the first stays in the list.
        val second = awaitViewEvents(2).last()
        assertEquals(mapOf("type" to "fieldchanged", "payload" to payload(2, tiles(2, 2, 3, 1, 2), tiles(1, 1, 1, 0, 1))), second.eventData!!.toHashMap())
        // gfs moves from columns 1–2 to 2–3 and ecmwf narrows to column 1, so only gfs column 3's
        // two tiles are fetched and the rest are reused.
        assertEquals(listOf("/gfs/2/3/1.png", "/gfs/2/3/2.png"), fetched.sorted())

        layer.removeFromMap(map, VIEW_REMOVAL)
        // Removal takes the style layer off the map.
        assertEquals(emptyList<Any>(), mapboxMap.styleLayers)
        server.shutdown()
    }

    @Test
    fun j28HeatmapPropsAreEvaluatedAtTheMapsZoom() {
        view("OrcaFieldSourceLayer", 2, mapOf("layerId" to "field"))
        val heatmap = view("OrcaHeatmapLayer", 4, mapOf(
            "layerId" to "heat", "useMagnitude" to false, "channelWeights" to listOf(0.5, 0.25),
            "colorMap" to listOf(mapOf("value" to 0, "color" to 0xff0000ff.toInt())),
            "heatmapOpacity" to stops(true, listOf(2, 6), listOf(0.25, 0.75)),
        )) as OrcaHeatmapLayer
        // The heatmap becomes a child of the field source view, tag 2, before it is added to the
        // map.
        ui.addChild(2, 4, 0)
        heatmap.addToMap(map)
        mapboxMap.setCamera(CameraOptions(zoom = 4.0))
        mapboxMap.triggerRepaint()
        // Linear stops give 0.25 at zoom 2 and 0.75 at zoom 6, so zoom 4, halfway between, gives
        // 0.5.
        assertEquals(0.5f, evaluated("heat", "opacity"))
        assertEquals(false, evaluated("heat", "useMagnitude"))
        // The two given weights are padded with 0 to three channels.
        assertEquals(listOf(0.5f, 0.25f, 0f), (evaluated("heat", "channelWeights") as FloatArray).toList())

        // Null props fall back to the defaults: opacity 1, useMagnitude true and weights 1, 1, 0,
        // each taken at the next repaint.
        ui.setProps(4, mapOf("heatmapOpacity" to null, "channelWeights" to null, "useMagnitude" to null))
        mapboxMap.triggerRepaint()
        assertEquals(1f, evaluated("heat", "opacity"))
        assertEquals(true, evaluated("heat", "useMagnitude"))
        assertEquals(listOf(1f, 1f, 0f), (evaluated("heat", "channelWeights") as FloatArray).toList())
    }

    @Test
    fun j29ParticlePropsAndTheAnimatorRunOnlyWhileAddedAndResumed() {
        val particles = view("OrcaParticleLayer", 6, mapOf(
            "layerId" to "particles", "lineWidth" to 3,
            "particleColor" to stops(false, listOf(0, 2), listOf(0xff000000.toInt(), 0xff0000ff.toInt())),
        )) as OrcaParticleLayer
        var frames = 0
        // frames counts map idle callbacks, which is how framesIn100ms sees the animator run.
        mapboxMap.subscribeMapIdle { frames++ }
        particles.addToMap(map)
        mapboxMap.setCamera(CameraOptions(zoom = 1.0))
        mapboxMap.triggerRepaint()
        assertEquals(3f, evaluated("particles", "lineWidth"))
        // Exponential stops: zoom 1 lies a third of the way from 2^0 to 2^2.
        assertEquals(0xff000055.toInt(), evaluated("particles", "particleColor"))
        ui.setProp(6, "lineWidth", null)
        mapboxMap.triggerRepaint()
        // Clearing lineWidth gives the default width of 2.
        assertEquals(2f, evaluated("particles", "lineWidth"))

        // Frames of the animator come with the clock, as on a device.
        ShadowChoreographer.setPaused(true)
        // Records the count, advances 100 ms, and returns how many frames came in that time.
        fun framesIn100ms(): Int = frames.also { idle(100) }.let { frames - it }
        assertEquals(0, framesIn100ms())
        host.onHostResume(activity)
        assertTrue(framesIn100ms() > 0)
        host.onHostPause(activity)
        assertEquals(0, framesIn100ms())
        host.onHostResume(activity)
        // The host is resumed again, so the zero frames that follow come from the removal alone.
        particles.removeFromMap(map, VIEW_REMOVAL)
        assertEquals(0, framesIn100ms())
    }

    @Test
    fun j30DebugOptionsReachTheMapViewWhileAttached() {
        val debug = view("OrcaMapDebugOptions", 8, mapOf("camera" to true, "tileBorders" to true)) as OrcaMapDebugOptions
        // No options are set before the view is added.
        assertEquals(emptySet<Any>(), map.mapView.getDebugOptions())
        debug.addToMap(map)
        assertEquals(setOf(CAMERA, TILE_BORDERS), map.mapView.getDebugOptions())
        ui.setProps(8, mapOf("camera" to false, "collision" to true))
        // Props merge: tileBorders is absent from this update and stays on, camera goes off and
        // collision comes on.
        assertEquals(setOf(COLLISION, TILE_BORDERS), map.mapView.getDebugOptions())
        debug.removeFromMap(map, VIEW_REMOVAL)
        // Removal clears every option the view had set.
        assertEquals(emptySet<Any>(), map.mapView.getDebugOptions())
    }

    @Test
    fun j31FieldQueryRejectsBadCallsAndFailsEveryPointWithoutData() {
        view("OrcaFieldSourceLayer", 2, mapOf("layerId" to "field"))
        val module = "OrcaFieldSourceLayerModule"
        // A coordinate must be a pair; a single number rejects, and the message gives the
        // coordinate's index.
        val badPoint = host.callJsWithPromise(module, "queryFieldAtCoordinates", 2, listOf(listOf(10.0)))
        assertEquals("Coordinate at index 0 must be [longitude, latitude]", badPoint.message)
        assertEquals("viewRef is null", host.callJsWithPromise(module, "queryFieldAtCoordinates", null, emptyList<Any>()).message)

        val query = host.callJsWithPromise(module, "queryFieldAtCoordinates", 2, listOf(listOf(10.5, 59.0), listOf(11.0, 60.0)))
        // The old form answers through onOrcaFieldSourceQueryResult events keyed by requestId
        // instead of through a promise.
        host.callJs(module, "queryFieldAtCoordinatesOld", 2, listOf(listOf(10.5, 59.0)), "q1")
        host.callJs(module, "queryFieldAtCoordinatesOld", null, emptyList<Any>(), "q2")
        // The results are checked only after the main looper has run.
        idle()
        val noData = mapOf("error" to "NO_DATA")
        // With no field data each point gets its own NO_DATA error, and the call as a whole still
        // resolves.
        assertEquals(listOf(noData, noData), (query.value as ReadableArray).toArrayList())
        val events = host.emittedEvents.filter { it.name == "onOrcaFieldSourceQueryResult" }.map { (it.data as ReadableMap).toHashMap() }
        // q2's null viewRef error comes before q1's results and carries the exception's toString.
        assertEquals(listOf(
            mapOf("requestId" to "q2", "error" to "java.lang.IllegalArgumentException: viewRef is null"),
            mapOf("requestId" to "q1", "results" to listOf(noData)),
        ), events)
    }
}
