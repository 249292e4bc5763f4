/*
 * React Native view manager for the heatmap layer. It creates OrcaHeatmapLayer views and converts
 * JS props into the layer's typed setters. Incoming values arrive as Dynamic, ReadableArray or
 * String and become a nullable Boolean, a Float list, a ColorMap or a ZoomDependent opacity. Most
 * setters pass null when a prop is null or has the wrong shape.
 */
package com.zalmedex.custommaplayers

import com.facebook.react.bridge.Dynamic
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableType
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.ViewManagerDelegate
import com.facebook.react.uimanager.annotations.ReactProp
import com.facebook.react.viewmanagers.OrcaHeatmapLayerManagerDelegate
import com.facebook.react.viewmanagers.OrcaHeatmapLayerManagerInterface
import com.zalmedex.map_particles.ColorMap
import com.zalmedex.map_particles.Constant
import com.zalmedex.map_particles.ZoomDependent
import kotlin.math.min

@ReactModule(name = OrcaHeatmapLayerManager.REACT_CLASS)
class OrcaHeatmapLayerManager(context: ReactApplicationContext) :
    ViewGroupManager<OrcaHeatmapLayer>(),
    OrcaHeatmapLayerManagerInterface<OrcaHeatmapLayer> {
    /**
     * This generated delegate, built around this manager, dispatches incoming props to the set
     * overrides below.
     */
    private val delegate: ViewManagerDelegate<OrcaHeatmapLayer> =
        OrcaHeatmapLayerManagerDelegate(this)

    override fun createViewInstance(context: ThemedReactContext): OrcaHeatmapLayer {
        return OrcaHeatmapLayer(context);
    }
    override fun getDelegate(): ViewManagerDelegate<OrcaHeatmapLayer> {
        return delegate
    }

    companion object{
        const val REACT_CLASS = "OrcaHeatmapLayer"
    }

    override fun getName(): String {
        return REACT_CLASS
    }

    @ReactProp(name = "useMagnitude")
    override fun setUseMagnitude(view: OrcaHeatmapLayer, value: Dynamic) {
        // A JS null stays null rather than becoming false, so an unset flag is distinct from an
        // explicit false.
        view.setUseMagnitude(if(value.isNull){null;}else{value.asBoolean();})
    }

    @ReactProp(name = "channelWeights")
    override fun setChannelWeights(view: OrcaHeatmapLayer, value: Dynamic) {
        // A non-array value, such as a single number, is treated as absent instead of being read
        // with asArray.
        if(value.isNull || value.type != ReadableType.Array){
            view.setChannelWeights(null)
            return;
        }

        // Each entry is read as a double and narrowed to Float in order, so [1, 0.5] becomes
        // [1.0f, 0.5f].
        view.setChannelWeights(value.asArray()?.let { array -> List(array.size()) { array.getDouble(it).toFloat() } })
    }

    @ReactProp(name = "colorMap")
    override fun setColorMap(view: OrcaHeatmapLayer, value: ReadableArray?) {
        // A null array returns early, so the layer keeps its current color map instead of clearing
        // it.
        if(value == null){return;}
        val colorMap = ColorMap(List(value.size()) {
            // A null entry makes !! throw; each stop needs a numeric "value" key and an integer
            // "color" key.
            val stop = value.getMap(it)!!;
            ColorMap.ColorStop(stop.getDouble("value").toFloat(), stop.getInt("color"));
        })
        view.colorMap = colorMap;
    }

    @ReactProp(name = "heatmapOpacity")
    override fun setHeatmapOpacity(view: OrcaHeatmapLayer, opacity: Dynamic) {
        // Accepts either a plain number or a map of { linear, zooms, values } stops
        var dependent: ZoomDependent<Float>? = null
        if (!opacity.isNull) {
            if (opacity.type != ReadableType.Map) {
                // A plain number becomes a Constant opacity.
                dependent = Constant(opacity.asDouble().toFloat())
            } else {
                val map = opacity.asMap()
                // The stop form is used only when all three keys exist with these exact types;
                // otherwise dependent stays null.
                if (map != null && map.hasKey("linear") && map.getType("linear") == ReadableType.Boolean
                    && map.hasKey("zooms") && map.getType("zooms") == ReadableType.Array && map.hasKey("values")
                    && map.getType("values") == ReadableType.Array) {
                    val linear = map.getBoolean("linear")
                    val zooms = map.getArray("zooms")
                    val values = map.getArray("values")
                    if (zooms != null && values != null) {
                        // Mismatched lengths are cut to the shorter array, so 3 zooms and 2 values
                        // give 2 stops.
                        val count = min(zooms.size(), values.size())
                        // Empty arrays leave opacity null instead of building an empty stop list.
                        if (count != 0) {
                            val zoomLevels = FloatArray(count)
                            val buffer = FloatBuffer(count)
                            for (i in 0 until count) {
                                zoomLevels[i] = zooms.getDouble(i).toFloat()
                                buffer.set(i, values.getDouble(i).toFloat())
                            }
                            // Stops are paired by index, zoomLevels[i] with buffer entry i, and
                            // lerpFloat is supplied as the blend between two stop values at
                            // fraction t.
                            dependent = OrcaZoomDependent(linear, zoomLevels, buffer) { from: Float, to: Float, t: Float ->
                                lerpFloat(from, to, t)
                            }
                        }
                    }
                }
            }
        }
        // The layer gets null when the prop is null, malformed or empty.
        view.setOpacity(dependent)
    }

    @ReactProp(name = "slot")
    override fun setSlot(view: OrcaHeatmapLayer, value: String?) {
        // slot and layerId are stored on the view unchanged, with no validation.
        view.slot = value
    }

    @ReactProp(name = "layerId")
    override fun setLayerId(view: OrcaHeatmapLayer, value: String?) {
        view.layerId = value
    }
}
