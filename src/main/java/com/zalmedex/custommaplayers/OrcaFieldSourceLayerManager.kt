/*
 * Acts as the React Native view manager for OrcaFieldSourceLayer: it creates each view with itself
 * as the manager, routes map-feature children into the layer, and turns JS props into native
 * values through the generated delegate. The layerSources prop is converted from nested
 * ReadableMaps into LayerSources, including a tile range for each source and its weighted URL
 * templates. Field changes that a layer reports are dispatched back to JS as the direct event
 * fieldChanged, which JS receives through the onFieldChanged prop.
 */
package com.zalmedex.custommaplayers

import android.view.View
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.UIManagerHelper
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.ViewManagerDelegate
import com.facebook.react.uimanager.annotations.ReactProp
import com.facebook.react.viewmanagers.OrcaFieldSourceLayerManagerDelegate
import com.facebook.react.viewmanagers.OrcaFieldSourceLayerManagerInterface
import com.zalmedex.custommaplayers.events.FieldChangedEvent
import com.zalmedex.map_particles.FieldChangedEventData
import com.zalmedex.map_particles.LayerSource
import com.zalmedex.map_particles.LayerSources
import com.zalmedex.map_particles.TileRange
import com.zalmedex.map_particles.WeightedTemplate
import com.rnmapbox.rnmbx.components.AbstractMapFeature

@ReactModule(name = OrcaFieldSourceLayerManager.REACT_CLASS)
class OrcaFieldSourceLayerManager(val context: ReactApplicationContext) :
    ViewGroupManager<OrcaFieldSourceLayer>(),
    OrcaFieldSourceLayerManagerInterface<OrcaFieldSourceLayer> {
    override fun addView(
        parent: OrcaFieldSourceLayer,
        child: View,
        index: Int,
    ) {
        // Children that are not map features are still added to the view group by super, but are
        // never attached to the map.
        if (child is AbstractMapFeature) {
            parent.addLayer(child)
        }
        super.addView(parent, child, index)
    }

    /**
     * The layer gets this manager so that it can report field changes through onFieldChanged.
     */
    override fun createViewInstance(context: ThemedReactContext) = OrcaFieldSourceLayer(context, this)

    override fun getDelegate(): ViewManagerDelegate<OrcaFieldSourceLayer> = mDelegate

    override fun getExportedCustomDirectEventTypeConstants(): MutableMap<String, Any>? {
        val export = super.getExportedCustomDirectEventTypeConstants() ?: mutableMapOf()
        // Entries from super are kept, and the native name fieldChanged is mapped to the JS prop
        // onFieldChanged.
        export["fieldChanged"] = mapOf("registrationName" to "onFieldChanged")
        return export
    }

    override fun getName(): String = REACT_CLASS

    fun onFieldChanged(
        fieldSourceLayer: OrcaFieldSourceLayer,
        eventData: FieldChangedEventData?,
    ) {
        val viewTag = fieldSourceLayer.id
        // The view id is used as the React tag; when no dispatcher is found, the safe call drops
        // the event.
        val eventDispatcher = UIManagerHelper.getEventDispatcherForReactTag(context, viewTag)
        val surfaceId = UIManagerHelper.getSurfaceId(context)
        eventDispatcher?.dispatchEvent(FieldChangedEvent(surfaceId, viewTag, eventData))
    }

    override fun removeView(
        parent: OrcaFieldSourceLayer,
        view: View,
    ) {
        if (view is AbstractMapFeature) {
            parent.removeLayer(view)
        }
        super.removeView(parent, view)
    }

    @ReactProp(name = "layerId")
    override fun setLayerId(
        layer: OrcaFieldSourceLayer,
        value: String?,
    ) {
        layer.layerId = value
    }

    @ReactProp(name = "layerSources")
    override fun setLayerSources(
        layer: OrcaFieldSourceLayer,
        value: ReadableMap?,
    ) {
        if (value == null) {
            // A null prop resets the layer to empty LayerSources, which the layer's setter
            // forwards only if the current sources differ.
            layer.layerSources = LayerSources()
            return
        }

        // A missing tag becomes an empty string, a missing layers array becomes an empty list, and
        // null entries in that array are skipped.
        val tag = value.getString("tag") ?: ""
        val layers = value.getArray("layers")?.let { array ->
            (0 until array.size()).mapNotNull { i -> array.getMap(i)?.let { convertLayerSource(it) } }
        } ?: emptyList()
        layer.layerSources = LayerSources(tag = tag, layers = layers)
    }

    @ReactProp(name = "slot")
    override fun setSlot(
        layer: OrcaFieldSourceLayer,
        value: String?,
    ) {
        layer.slot = value
    }

    private val mDelegate = OrcaFieldSourceLayerManagerDelegate<OrcaFieldSourceLayer, OrcaFieldSourceLayerManager>(this)

    companion object {
        const val REACT_CLASS = "OrcaFieldSourceLayer"

        private fun convertLayerSource(map: ReadableMap): LayerSource {
            val tag = map.getString("tag") ?: ""
            // Zooms are narrowed to Byte, so only values from -128 to 127 keep their value.
            val minZoom = map.getInt("minZoom").toByte()
            val maxZoom = map.getInt("maxZoom").toByte()
            val useMaxZoom = map.getBoolean("useMaxZoom")
            val minX = map.getInt("minX")
            val maxX = map.getInt("maxX")
            val minY = map.getInt("minY")
            val maxY = map.getInt("maxY")
            // With useMaxZoom the range is given at maxZoom; otherwise it is given at minZoom and scaled to maxZoom
            val baseZoom = if (useMaxZoom) maxZoom else minZoom
            // For example, with minZoom 3, maxZoom 8 and useMaxZoom false, the range is built at
            // zoom 3 and passed through toZoomLevel(8); with useMaxZoom true it is built at zoom 8
            // and used unchanged.
            val tileRange = TileRange(baseZoom, minX, maxX, minY, maxY).let { if (useMaxZoom) it else it.toZoomLevel(maxZoom) }
            // Unlike layers, templates is required: a missing array or a null entry makes the
            // non-null assertion throw.
            val templates = map.getArray("templates")!!.let { arr ->
                (0 until arr.size()).map { i -> convertWeightedTemplate(arr.getMap(i)!!) }
            }
            // minZoom is passed separately, because mapCoverage was either given at maxZoom or
            // converted with toZoomLevel(maxZoom).
            return LayerSource(tag = tag, templates = templates, mapCoverage = tileRange, minZoom = minZoom)
        }

        private fun convertWeightedTemplate(map: ReadableMap): WeightedTemplate {
            // Each scale is read as a Double and narrowed to Float, then stored as valueRanges;
            // scales and urlTemplate are required, and weight is narrowed to Float as well.
            val scales = map.getArray("scales")!!.let { arr ->
                FloatArray(arr.size()) { i -> arr.getDouble(i).toFloat() }
            }
            return WeightedTemplate(
                urlTemplate = map.getString("urlTemplate")!!,
                weight = map.getDouble("weight").toFloat(),
                valueRanges = scales,
            )
        }
    }
}
