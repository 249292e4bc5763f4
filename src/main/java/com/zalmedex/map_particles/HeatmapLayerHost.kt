/*
 * Hosts a Mapbox custom layer that draws field data as a heatmap through a native renderer.
 * Writers change settings with updateConfig, which edits the back Config under its lock and bumps
 * a version counter. On each frame render compares that version with the one already applied,
 * copies back into front when they differ, and re-evaluates zoom-dependent settings into an
 * EvaluatedConfig. It then pushes any color map change and hands the evaluated values and source
 * data to nativeRender. initialize must create the native handle first; while the handle is 0,
 * render does nothing.
 */
package com.zalmedex.map_particles

import com.mapbox.maps.CustomLayerHost
import com.mapbox.maps.CustomLayerRenderParameters
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.abs

class HeatmapLayerHost(source: FieldSource? = null) : CustomLayerHost {
    /**
     * A null field falls back to a default when reevaluateConfig builds the evaluated values.
     */
    class Config(var source: FieldSource?) {
        var colorMap: ColorMap? = null
        var opacity: ZoomDependent<Float>? = null
        var useMagnitude: Boolean? = null
        var channelWeights: List<Float>? = null

        fun copyFrom(other: Config) {
            source = other.source
            colorMap = other.colorMap
            opacity = other.opacity
            useMagnitude = other.useMagnitude
            channelWeights = other.channelWeights

        }
    }

    /**
     * Holds the concrete values for one zoom; equals and hashCode compare channelWeights by
     * content, since arrays otherwise compare by identity.
     */
    data class EvaluatedConfig(
        var zoomLevel: Float = 0f,
        @JvmField var opacity: Float = DEFAULT_OPACITY,
        @JvmField var useMagnitude: Boolean = DEFAULT_USE_MAGNITUDE,
        @JvmField var channelWeights: FloatArray = DEFAULT_CHANNEL_WEIGHTS,
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as EvaluatedConfig

            if (zoomLevel != other.zoomLevel) return false
            if (opacity != other.opacity) return false
            if (useMagnitude != other.useMagnitude) return false
            if (!channelWeights.contentEquals(other.channelWeights)) return false

            return true
        }

        override fun hashCode(): Int {
            var result = zoomLevel.hashCode()
            result = 31 * result + opacity.hashCode()
            result = 31 * result + useMagnitude.hashCode()
            result = 31 * result + channelWeights.contentHashCode()
            return result
        }
    }

    private var nativeHandle: Long = 0
    private val back: Config = Config(source)
    private val front: Config = Config(source)
    private var evaluated: EvaluatedConfig = EvaluatedConfig()
    /**
     * appliedVersion starts at -1, so the first drawn frame always copies back into front even if
     * updateConfig was never called.
     */
    private val version: AtomicLong = AtomicLong(0L)
    private var appliedVersion = -1L

    /**
     * Pads or cuts channel weights to three entries, e.g. [0.5] gives [0.5, 0, 0] and [1, 2, 3, 4]
     * gives [1, 2, 3]; a null list gives the default (1, 1, 0).
     */
    private fun reevaluateConfig(zoomLevel: Float) {
        evaluated.zoomLevel = zoomLevel
        evaluated.opacity = front.opacity?.evaluate(zoomLevel)?.toFloat() ?: DEFAULT_OPACITY
        evaluated.useMagnitude = front.useMagnitude ?: DEFAULT_USE_MAGNITUDE
        evaluated.channelWeights = front.channelWeights
            ?.let {
                floatArrayOf(
                    it.getOrNull(0) ?: 0F,
                    it.getOrNull(1) ?: 0F,
                    it.getOrNull(2) ?: 0F,
                )
            }
            ?: DEFAULT_CHANNEL_WEIGHTS
    }

    /**
     * Clearing the handle lets a later initialize create a fresh native instance.
     */
    override fun contextLost() {
        if (nativeHandle == 0L) return
        nativeContextLost(nativeHandle)
        nativeHandle = 0L
    }

    override fun deinitialize() {
        if (nativeHandle == 0L) return
        nativeDeinitialize(nativeHandle)
        nativeHandle = 0L
    }

    override fun initialize() {
        if (nativeHandle != 0L) return

        nativeHandle = nativeInitialize(front.colorMap)
    }

    override fun render(parameters: CustomLayerRenderParameters) {
        if (nativeHandle == 0L) return
        // This return comes before the flush, so pending updates wait for a frame with a nonzero
        // size.
        if (parameters.height == 0.0 || parameters.width == 0.0) return

        // Kept from before the flush, so a color map changed by this frame's copy can be detected
        // below.
        val prevColormap = front.colorMap
        var configUpdated = false
        // The version is read before copying, so an update that races with the copy is at worst
        // copied again next frame, never missed.
        val currentVersion = version.get()
        if (currentVersion != appliedVersion) {
            // flush pending config back -> front
            synchronized(back) {
                front.copyFrom(back)
            }
            appliedVersion = currentVersion
            configUpdated = true
        }

        val zoomLevel = parameters.zoom.toFloat()
        // Re-evaluates only when zoom moved by at least Utils.MIN_ZOOM_DIFF or new settings
        // arrived.
        if (abs(zoomLevel - evaluated.zoomLevel) >= Utils.MIN_ZOOM_DIFF || configUpdated) {
            reevaluateConfig(zoomLevel)
        }

        if (prevColormap != front.colorMap && nativeHandle != 0L) {
            nativeUpdateColorMap(nativeHandle, front.colorMap)
        }
        // Nearly transparent frames skip drawing, but the color map update above still ran.
        if (evaluated.opacity < 0.01F) return
        val field = front.source?.data ?: return
        nativeRender(nativeHandle, parameters, evaluated, field)
    }

    /**
     * Safe to call from another thread than render; changes take effect at the next frame that
     * passes the size check.
     */
    fun updateConfig(block: Config.() -> Unit) {
        synchronized(back) {
            block(back)
        }
        version.incrementAndGet()
    }

    private companion object {
        const val DEFAULT_OPACITY: Float = 1F
        const val DEFAULT_USE_MAGNITUDE = true
        private val DEFAULT_CHANNEL_WEIGHTS = floatArrayOf(1F, 1F, 0F)

        init {
            System.loadLibrary("orca-map-particles")
        }

        @JvmStatic
        external fun nativeInitialize(colorMap: ColorMap?): Long

        @JvmStatic
        external fun nativeDeinitialize(nativeHandle: Long)

        @JvmStatic
        external fun nativeContextLost(nativeHandle: Long)

        @JvmStatic
        external fun nativeRender(
            nativeHandle: Long,
            customLayerRenderParameters: CustomLayerRenderParameters,
            config: EvaluatedConfig,
            fieldData: FieldSourceData
        )

        @JvmStatic
        external fun nativeUpdateColorMap(nativeHandle: Long, colorMap: ColorMap?)
    }
}
