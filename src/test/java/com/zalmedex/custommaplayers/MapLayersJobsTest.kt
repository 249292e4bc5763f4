package com.zalmedex.custommaplayers

import android.app.Activity
import android.os.Looper
import android.widget.FrameLayout
import com.facebook.react.ReactHost
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.debugoptions.MapViewDebugOptions.CAMERA
import com.mapbox.maps.debugoptions.MapViewDebugOptions.COLLISION
import com.mapbox.maps.debugoptions.MapViewDebugOptions.TILE_BORDERS
import com.quarizo.rnmbx.components.RemovalReason.VIEW_REMOVAL
import com.quarizo.rnmbx.components.mapview.RNMBXMapView
import com.zalmedex.map_particles.FieldChangedEventData
import com.zalmedex.map_particles.LayerInfo
import com.zalmedex.map_particles.LayerSource
import com.zalmedex.map_particles.LayerSources
import com.zalmedex.map_particles.TileRange
import com.zalmedex.map_particles.WeightedTemplate
import com.zalmedex.map_particles.tileRangeBetween
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

/** J27-J31: the map layers as JavaScript sets their props and calls their module. */
@RunWith(RobolectricTestRunner::class)
class MapLayersJobsTest {
    private val host = ReactHost(RuntimeEnvironment.getApplication(), listOf(OrcaCustomMapLayersPackage()))
    private val ui = host.start().let { host.uiManagerModule }
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val map = RNMBXMapView(activity).apply { mapView.layout(0, 0, 1024, 1024) }
    private val mapboxMap = map.mapView.mapboxMap

    init {
        ui.addRootView(FrameLayout(activity))
    }

    private fun view(name: String, tag: Int, props: Map<String, Any?>) =
        ui.createView(name, tag).also { ui.setProps(tag, props) }

    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** A field of what the layer's host last evaluated for a frame. */
    private fun evaluated(layerId: String, field: String): Any? {
        val host = mapboxMap.styleLayers.single { it.layerId == layerId }.host
        val config = host.javaClass.getDeclaredField("evaluated").apply { isAccessible = true }.get(host)
        return config.javaClass.getDeclaredField(field).apply { isAccessible = true }.get(config)
    }

    private fun stops(linear: Boolean, zooms: List<Number>, values: List<Number>) =
        mapOf("linear" to linear, "zooms" to zooms, "values" to values)

    @Test
    fun j27FieldSourceLayerTakesItsSourcesAndTheCamerasTiles() {
        val url = "http://localhost/wind/{z}/{x}/{y}.png"
        val sources = mapOf(
            "tag" to "wind",
            "layers" to listOf(mapOf(
                "tag" to "gfs", "minZoom" to 1, "maxZoom" to 3, "useMaxZoom" to false,
                "minX" to 0, "maxX" to 1, "minY" to 0, "maxY" to 0,
                "templates" to listOf(mapOf("urlTemplate" to url, "weight" to 1, "scales" to listOf(-20, 20))),
            )),
        )
        val layer = view("OrcaFieldSourceLayer", 2, mapOf("layerId" to "field", "layerSources" to sources)) as OrcaFieldSourceLayer
        val expected = LayerSource("gfs", listOf(WeightedTemplate(url, 1f, floatArrayOf(-20f, 20f))), TileRange(3, 0, 7, 0, 3), 1)
        assertEquals(LayerSources("wind", listOf(expected)), layer.layerSources)

        layer.addToMap(map)
        mapboxMap.setCamera(CameraOptions(longitude = 180.0, zoom = 3.0))
        mapboxMap.triggerRepaint()
        assertEquals(listOf("field"), mapboxMap.styleLayers.map { it.layerId })
        val range = TileRange(3, 7, 0, 3, 4)
        assertEquals(range, mapboxMap.tileRangeBetween(0, 20))

        val manager = ui.getViewManager("OrcaFieldSourceLayer") as OrcaFieldSourceLayerManager
        manager.onFieldChanged(layer, FieldChangedEventData("wind", range, 1, listOf(LayerInfo("gfs", range))))
        val event = ui.eventDispatcher.dispatchedEvents.single()
        val tiles = """{"z":3,"xWest":7,"xEast":0,"yNorth":3,"ySouth":4}"""
        val payload = """{"tag":"wind","textureRange":$tiles,"textureGeneration":1,"layers":[{"tag":"gfs","tileRange":$tiles}]}"""
        assertEquals("fieldChanged" to 2, event.eventName to event.viewTag)
        assertEquals(mapOf("type" to "fieldchanged", "payload" to payload), event.eventData!!.toHashMap())

        layer.removeFromMap(map, VIEW_REMOVAL)
        assertEquals(emptyList<Any>(), mapboxMap.styleLayers)
    }

    @Test
    fun j28HeatmapPropsAreEvaluatedAtTheMapsZoom() {
        view("OrcaFieldSourceLayer", 2, mapOf("layerId" to "field"))
        val heatmap = view("OrcaHeatmapLayer", 4, mapOf(
            "layerId" to "heat", "useMagnitude" to false, "channelWeights" to listOf(0.5, 0.25),
            "colorMap" to listOf(mapOf("value" to 0, "color" to 0xff0000ff.toInt())),
            "heatmapOpacity" to stops(true, listOf(2, 6), listOf(0.25, 0.75)),
        )) as OrcaHeatmapLayer
        ui.addChild(2, 4, 0)
        heatmap.addToMap(map)
        mapboxMap.setCamera(CameraOptions(zoom = 4.0))
        mapboxMap.triggerRepaint()
        assertEquals(0.5f, evaluated("heat", "opacity"))
        assertEquals(false, evaluated("heat", "useMagnitude"))
        assertEquals(listOf(0.5f, 0.25f, 0f), (evaluated("heat", "channelWeights") as FloatArray).toList())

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
        mapboxMap.subscribeMapIdle { frames++ }
        particles.addToMap(map)
        mapboxMap.setCamera(CameraOptions(zoom = 1.0))
        mapboxMap.triggerRepaint()
        assertEquals(3f, evaluated("particles", "lineWidth"))
        // Exponential stops: zoom 1 lies a third of the way from 2^0 to 2^2.
        assertEquals(0xff000055.toInt(), evaluated("particles", "particleColor"))
        ui.setProp(6, "lineWidth", null)
        mapboxMap.triggerRepaint()
        assertEquals(2f, evaluated("particles", "lineWidth"))

        // Frames of the animator come with the clock, as on a device.
        ShadowChoreographer.setPaused(true)
        fun framesIn100ms(): Int = frames.also { idle(100) }.let { frames - it }
        assertEquals(0, framesIn100ms())
        host.onHostResume(activity)
        assertTrue(framesIn100ms() > 0)
        host.onHostPause(activity)
        assertEquals(0, framesIn100ms())
        host.onHostResume(activity)
        particles.removeFromMap(map, VIEW_REMOVAL)
        assertEquals(0, framesIn100ms())
    }

    @Test
    fun j30DebugOptionsReachTheMapViewWhileAttached() {
        val debug = view("OrcaMapDebugOptions", 8, mapOf("camera" to true, "tileBorders" to true)) as OrcaMapDebugOptions
        assertEquals(emptySet<Any>(), map.mapView.getDebugOptions())
        debug.addToMap(map)
        assertEquals(setOf(CAMERA, TILE_BORDERS), map.mapView.getDebugOptions())
        ui.setProps(8, mapOf("camera" to false, "collision" to true))
        assertEquals(setOf(COLLISION, TILE_BORDERS), map.mapView.getDebugOptions())
        debug.removeFromMap(map, VIEW_REMOVAL)
        assertEquals(emptySet<Any>(), map.mapView.getDebugOptions())
    }

    @Test
    fun j31FieldQueryRejectsBadCallsAndFailsEveryPointWithoutData() {
        view("OrcaFieldSourceLayer", 2, mapOf("layerId" to "field"))
        val module = "OrcaFieldSourceLayerModule"
        val badPoint = host.callJsWithPromise(module, "queryFieldAtCoordinates", 2, listOf(listOf(10.0)))
        assertEquals("Coordinate at index 0 must be [longitude, latitude]", badPoint.message)
        assertEquals("viewRef is null", host.callJsWithPromise(module, "queryFieldAtCoordinates", null, emptyList<Any>()).message)

        val query = host.callJsWithPromise(module, "queryFieldAtCoordinates", 2, listOf(listOf(10.5, 59.0), listOf(11.0, 60.0)))
        host.callJs(module, "queryFieldAtCoordinatesOld", 2, listOf(listOf(10.5, 59.0)), "q1")
        host.callJs(module, "queryFieldAtCoordinatesOld", null, emptyList<Any>(), "q2")
        idle()
        val noData = mapOf("error" to "NO_DATA")
        assertEquals(listOf(noData, noData), (query.value as ReadableArray).toArrayList())
        val events = host.emittedEvents.filter { it.name == "onOrcaFieldSourceQueryResult" }.map { (it.data as ReadableMap).toHashMap() }
        assertEquals(listOf(
            mapOf("requestId" to "q2", "error" to "java.lang.IllegalArgumentException: viewRef is null"),
            mapOf("requestId" to "q1", "results" to listOf(noData)),
        ), events)
    }
}
