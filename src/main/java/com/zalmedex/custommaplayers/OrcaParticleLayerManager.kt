/*
 * Exposes the particle layer view to React Native: the manager creates OrcaParticleLayer views and
 * copies every incoming prop onto a field of the view. The string props layerId and slot pass
 * straight through. The numeric props go through toZoomDependent, which turns a JS number into a
 * Constant, or a map of zoom stops into an OrcaZoomDependent that keeps the interpolation object
 * passed in by the setter. The generated delegate is built with a reference back to this manager
 * and dispatches prop updates to the overridden setters below.
 */
package com.zalmedex.custommaplayers

import com.facebook.react.bridge.Dynamic
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.ViewManagerDelegate
import com.facebook.react.uimanager.annotations.ReactProp
import com.facebook.react.viewmanagers.OrcaParticleLayerManagerDelegate
import com.facebook.react.viewmanagers.OrcaParticleLayerManagerInterface
import com.zalmedex.map_particles.Constant
import com.zalmedex.map_particles.ZoomDependent

@ReactModule(name = OrcaParticleLayerManager.REACT_CLASS)
class OrcaParticleLayerManager(context: ReactApplicationContext) :
    ViewGroupManager<OrcaParticleLayer>(),
    OrcaParticleLayerManagerInterface<OrcaParticleLayer> {
    /**
     * One delegate is created per manager and returned by getDelegate for all of its views; it
     * forwards each prop by name to the matching setter of the interface.
     */
    private val delegate: OrcaParticleLayerManagerDelegate<OrcaParticleLayer, OrcaParticleLayerManager> =
        OrcaParticleLayerManagerDelegate(this)

    override fun createViewInstance(context: ThemedReactContext): OrcaParticleLayer {
        return OrcaParticleLayer(context)
    }

    override fun getDelegate(): ViewManagerDelegate<OrcaParticleLayer?> {
        return delegate
    }

    override fun getName(): String {
        return REACT_CLASS
    }

    @ReactProp(name = "layerId")
    override fun setLayerId(view: OrcaParticleLayer, value: String?) {
        // A null value is stored as is; no default is substituted here, and the same holds for
        // slot.
        view.layerId = value
    }

    @ReactProp(name = "lineWidth")
    override fun setLineWidth(view: OrcaParticleLayer, value: Dynamic) {
        // Each numeric setter pairs the type argument with the interpolator object of the same
        // name, whose fixed valueType matches that type.
        view.lineWidth = value.toZoomDependent<Float>(SetLineWidthFromDynamic)
    }

    @ReactProp(name = "minSize")
    override fun setMinSize(view: OrcaParticleLayer, value: Dynamic) {
        view.minSize = value.toZoomDependent<Float>(SetMinSizeFromDynamic)
    }

    @ReactProp(name = "particleColor")
    override fun setParticleColor(view: OrcaParticleLayer, value: Dynamic) {
        // particleColor is the one Int-typed prop, so its stops are stored as Ints and blended
        // channel by channel.
        view.particleColor = value.toZoomDependent<Int>(SetParticleColorFromDynamic)
    }

    @ReactProp(name = "particleDensity")
    override fun setParticleDensity(view: OrcaParticleLayer, value: Dynamic) {
        view.particleDensity = value.toZoomDependent<Float>(SetParticleDensityFromDynamic)
    }

    @ReactProp(name = "particleLifetime")
    override fun setParticleLifetime(view: OrcaParticleLayer, value: Dynamic) {
        view.particleLifetime = value.toZoomDependent<Float>(SetParticleLifetimeFromDynamic)
    }

    @ReactProp(name = "slot")
    override fun setSlot(view: OrcaParticleLayer, value: String?) {
        view.slot = value
    }

    @ReactProp(name = "trailFadeTime")
    override fun setTrailFadeTime(view: OrcaParticleLayer, value: Dynamic) {
        view.trailFadeTime = value.toZoomDependent<Float>(SetTrailFadeTimeFromDynamic)
    }

    @ReactProp(name = "velocityFactor")
    override fun setVelocityFactor(view: OrcaParticleLayer, value: Dynamic) {
        view.velocityFactor = value.toZoomDependent<Float>(SetVelocityFactorFromDynamic)
    }

    companion object {
        const val REACT_CLASS: String = "OrcaParticleLayer"
    }
}

// Reads either a constant value or a { linear, zooms, values } map of zoom stops
@Suppress("UNCHECKED_CAST")
private inline fun <reified T : Any> Dynamic.toZoomDependent(
    noinline interpolate: (Any?, Any?, Float) -> Any?
): ZoomDependent<T>? {
    // A null prop yields null, so the setter clears the view's field instead of keeping the old
    // value.
    if (isNull) return null
    if (type != ReadableType.Map) {
        // Any value that is not a map is read as a single number: asInt for T = Int, or the double
        // narrowed to Float, so 1.5 becomes 1.5f. It is then wrapped in Constant and does not vary
        // with zoom.
        val constant: T = when (T::class) {
            Int::class -> asInt() as T
            Float::class -> asDouble().toFloat() as T
            else -> error("Unsupported type: ${T::class}")
        }
        return Constant(constant)
    }
    val map: ReadableMap? = asMap()
    // All three keys must exist with exactly these types. A missing or mistyped key makes the
    // whole prop null rather than throwing.
    if (map == null || !map.hasKey("linear") || map.getType("linear") != ReadableType.Boolean ||
        !map.hasKey("zooms") || map.getType("zooms") != ReadableType.Array ||
        !map.hasKey("values") || map.getType("values") != ReadableType.Array
    ) {
        return null
    }
    val linear = map.getBoolean("linear")
    val zooms: ReadableArray? = map.getArray("zooms")
    val values: ReadableArray? = map.getArray("values")
    if (zooms == null || values == null) return null
    // Extra entries in the longer array are dropped. For example, zooms [0, 10, 20] with values
    // [1, 2] gives size 2, and zoom 20 is ignored.
    val size = minOf(zooms.size(), values.size())
    // An empty stop list yields null, so OrcaZoomDependent is only built with at least one stop.
    if (size == 0) return null
    val zoomLevels = FloatArray(size)
    // The buffer class is chosen by the reified T, the same branch taken for the element reads
    // below, so the cast to Buffer<T> matches what is stored.
    val buffer: Buffer<T> = when (T::class) {
        Int::class -> IntBuffer(size) as Buffer<T>
        Float::class -> FloatBuffer(size) as Buffer<T>
        else -> error("Unsupported type: ${T::class}")
    }
    // Stops are copied in the given order; zooms are neither sorted nor deduplicated here.
    for (i in 0 until size) {
        zoomLevels[i] = zooms.getDouble(i).toFloat()
        val item: T = when (T::class) {
            Int::class -> values.getInt(i) as T
            Float::class -> values.getDouble(i).toFloat() as T
            else -> error("Unsupported type: ${T::class}")
        }
        buffer.set(i, item)
    }
    // interpolate is cast to work on T. This relies on each setter passing an interpolator whose
    // valueType equals the T it requests.
    return OrcaZoomDependent(linear, zoomLevels, buffer, interpolate as (T, T, Float) -> T)
}
