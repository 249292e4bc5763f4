/*
 * Hosts a Mapbox custom layer whose particles are drawn by native code, letting settings change
 * from other threads while rendering reads a stable copy. updateConfig edits the back Config under
 * its lock and bumps a version counter. render sees the new version, copies back into front, and
 * turns front's zoom-dependent values into one EvaluatedConfig that goes to nativeRender with the
 * source data. Camera-change and map-idle subscriptions set and clear animationInProgress.
 * initialize creates the native handle, and every other lifecycle call does nothing while it is
 * zero.
 */
package com.zalmedex.map_particles

import com.mapbox.common.Cancelable
import com.mapbox.maps.CustomLayerHost
import com.mapbox.maps.CustomLayerRenderParameters
import com.mapbox.maps.MapboxMap
import java.util.concurrent.atomic.AtomicLong

class ParticleLayerHost(source: FieldSource? = null) : CustomLayerHost {

    /**
     * Zero means no native instance exists; initialize sets it, and deinitialize and contextLost
     * put it back to zero.
     */
    private var nativeHandle: Long = 0

    class Config(
        var source: FieldSource?
    ) {
        var particleLifetime: ZoomDependent<Float>? = null
        var velocityFactor: ZoomDependent<Float>? = null
        var trailFadeTime: ZoomDependent<Float>? = null
        var lineWidth: ZoomDependent<Float>? = null
        var minSize: ZoomDependent<Float>? = null
        var particleColor: ZoomDependent<Int>? = null
        var particleDensity: ZoomDependent<Float>? = null
        var animationInProgress: Boolean = false

        /**
         * Assigns references, so back and front share the same ZoomDependent and source objects
         * afterwards.
         */
        fun copyFrom(other: Config) {
            this.source = other.source
            this.particleLifetime = other.particleLifetime
            this.velocityFactor = other.velocityFactor
            this.trailFadeTime = other.trailFadeTime
            this.lineWidth = other.lineWidth
            this.minSize = other.minSize
            this.particleColor = other.particleColor
            this.particleDensity = other.particleDensity
            this.animationInProgress = other.animationInProgress
        }
    }

    // Changes go to back under its lock; render copies them into front when the version moves on.
    private val back = Config(source)
    private val front = Config(source)

    /**
     * Reused and changed in place each time values are re-evaluated, so nativeRender gets the same
     * object every frame.
     */
    private var evaluated = EvaluatedConfig()

    private val version = AtomicLong(0)
    /**
     * Starts at -1 so the first render, which reads version 0 or higher, always copies back into
     * front.
     */
    private var appliedVersion = -1L

    private var subscriptions: MutableList<Cancelable> = mutableListOf()

    fun subscribe(map: MapboxMap) {
        subscriptions.add(map.subscribeCameraChanged {
            // Any camera change marks an animation as running until the next map-idle event clears
            // it.
            updateConfig { it.animationInProgress = true }
        })

        subscriptions.add(map.subscribeMapIdle {
            updateConfig { it.animationInProgress = false }
        })
    }

    fun unsubscribe() {
        subscriptions.forEach { it.cancel() }
        subscriptions.clear()
    }

    /**
     * The block runs while holding back's lock, so render never copies a half-edited config. The
     * version is raised only after the lock is released, so render picks up the change on the
     * frame after it reads the new number.
     */
    fun updateConfig(block: (Config) -> Unit) {
        synchronized(back) {
            block(back)
        }
        version.incrementAndGet()
    }

    override fun contextLost() {
        if (nativeHandle == 0L) return
        nativeContextLost(nativeHandle)
        nativeHandle = 0
    }

    override fun deinitialize() {
        if (nativeHandle == 0L) return
        nativeDeinitialize(nativeHandle)
        nativeHandle = 0
    }

    override fun initialize() {
        if (nativeHandle != 0L) return
        nativeHandle = nativeInitialize()
    }

    override fun render(parameters: CustomLayerRenderParameters) {
        if (nativeHandle == 0L) return

        var configChanged = false
        val currentVersion = version.get()

        // Only locks and copies when some update happened since the last copy, so most frames skip
        // the lock.
        if (currentVersion != appliedVersion) {
            synchronized(back) {
                front.copyFrom(back)
            }
            appliedVersion = currentVersion
            configChanged = true
        }

        val currentZoom = parameters
            .zoom
            .toFloat()

        // Re-evaluates when zoom has moved at least Utils.MIN_ZOOM_DIFF from the last evaluated
        // zoom, or when the config was just copied. On the first frame, configChanged is true, so
        // evaluation always runs.
        if (kotlin.math.abs(currentZoom - evaluated.zoomLevel) >= Utils.MIN_ZOOM_DIFF || configChanged) {
            reevaluateConfig(currentZoom)
        }

        nativeRender(
            nativeHandle,
            parameters,
            evaluated,
            front.source?.data
        )
    }

    private fun reevaluateConfig(zoom: Float) {
        evaluated.zoomLevel = zoom

        // Each unset setting falls back to its default from the companion object.
        evaluated.particleLifetime = front.particleLifetime
            ?.evaluate(zoom)
            ?.toFloat() ?: DEFAULT_PARTICLE_LIFETIME

        evaluated.velocityFactor = front.velocityFactor
            ?.evaluate(zoom)
            ?.toFloat() ?: DEFAULT_VELOCITY_FACTOR

        evaluated.trailFadeTime = front.trailFadeTime
            ?.evaluate(zoom)
            ?.toFloat() ?: DEFAULT_TRAIL_FADE_TIME

        evaluated.lineWidth = front.lineWidth
            ?.evaluate(zoom)
            ?.toFloat() ?: DEFAULT_LINE_WIDTH

        evaluated.minSize = front.minSize
            ?.evaluate(zoom)
            ?.toFloat() ?: DEFAULT_MIN_SIZE

        evaluated.particleColor = front.particleColor
            ?.evaluate(zoom)
            ?.toInt() ?: DEFAULT_PARTICLE_COLOR

        evaluated.particleDensity = front.particleDensity
            ?.evaluate(zoom)
            ?.toFloat() ?: DEFAULT_PARTICLE_DENSITY

        evaluated.animationInProgress = front.animationInProgress
    }

    private data class EvaluatedConfig(
        var zoomLevel: Float = 0.0f,
        @JvmField var particleLifetime: Float = DEFAULT_PARTICLE_LIFETIME,
        @JvmField var velocityFactor: Float = DEFAULT_VELOCITY_FACTOR,
        @JvmField var trailFadeTime: Float = DEFAULT_TRAIL_FADE_TIME,
        @JvmField var lineWidth: Float = DEFAULT_LINE_WIDTH,
        @JvmField var minSize: Float = DEFAULT_MIN_SIZE,
        @JvmField var particleColor: Int = DEFAULT_PARTICLE_COLOR,
        @JvmField var particleDensity: Float = DEFAULT_PARTICLE_DENSITY,
        @JvmField var animationInProgress: Boolean = false
    )

    private companion object {
        const val DEFAULT_LINE_WIDTH = 2f
        const val DEFAULT_MIN_SIZE = 2f
        const val DEFAULT_PARTICLE_COLOR = 0x66FFFFFF
        const val DEFAULT_PARTICLE_DENSITY = 5000f
        const val DEFAULT_PARTICLE_LIFETIME = 0.5f
        const val DEFAULT_TRAIL_FADE_TIME = 0.25f
        const val DEFAULT_VELOCITY_FACTOR = 6.25f

        /**
         * Loads the native library when the companion object is first initialized, before any
         * external function can be called.
         */
        init {
            System.loadLibrary("orca-map-particles")
        }

        @JvmStatic external fun nativeInitialize(): Long
        @JvmStatic external fun nativeRender(nativeHandle: Long, customLayerRenderParameters: CustomLayerRenderParameters, config: EvaluatedConfig, fieldData: FieldSourceData?)
        @JvmStatic external fun nativeDeinitialize(nativeHandle: Long)
        @JvmStatic external fun nativeContextLost(nativeHandle: Long)
    }
}
