/*
 * Draws a particle field on the map through a ParticleLayerHost and keeps it moving by asking the
 * map to repaint on each animator tick. The animator runs only while two flags are true: the layer
 * is on the map and the React host is resumed. The map add/remove hooks and the host lifecycle
 * callbacks set these flags and then call updateAnimatorState. Each property setter and setSource
 * pushes the change into the host config and requests one repaint.
 */
package com.zalmedex.custommaplayers

import android.animation.TimeAnimator
import android.content.Context
import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.ReactContext
import com.zalmedex.map_particles.FieldSource
import com.zalmedex.map_particles.ParticleLayerHost
import com.zalmedex.map_particles.ZoomDependent
import com.mapbox.maps.CustomLayerHost

class OrcaParticleLayer(
    context: Context
) : OrcaCustomMapLayer(context),
    OrcaLayer,
    LifecycleEventListener {

    private val particleLayerHost = ParticleLayerHost()
    override fun getHost(): CustomLayerHost {
        return particleLayerHost
    }


    private var isAddedToMap = false
    private var isHostActive = false

    // Requests a map repaint on every frame so the particles keep moving.
    private var timeAnimator: TimeAnimator = TimeAnimator().apply {
        setTimeListener { _, _, _ ->
            mMapView?.mapView?.mapboxMap?.triggerRepaint()
        }
    }

    /**
     * On first activation the animator is started, and later activations resume it. Deactivation
     * only pauses it, so it stays started and the next activation goes through resume.
     */
    private fun updateAnimatorState() {
        if (isAddedToMap && isHostActive) {
            if (!timeAnimator.isStarted) {
                timeAnimator.start()
            } else if (timeAnimator.isPaused) {
                timeAnimator.resume()
            }
        } else {
            if (timeAnimator.isStarted && !timeAnimator.isPaused) {
                timeAnimator.pause()
            }
        }
    }

    private fun updateConfig(block: (ParticleLayerHost.Config) -> Unit) {
        particleLayerHost.updateConfig(block)
        mMapView?.mapView?.mapboxMap?.triggerRepaint()
    }


    /**
     * Undoes didAddToMap in reverse order: stop the lifecycle callbacks, pause the animator, then
     * unsubscribe the host.
     */
    override fun aboutToRemoveFromMap() {
        (context as? ReactContext)?.removeLifecycleEventListener(this)

        isAddedToMap = false
        updateAnimatorState()

        particleLayerHost.unsubscribe()
    }

    override fun didAddToMap() {
        super.didAddToMap()
        // Without a map view, nothing is subscribed and no lifecycle listener is added.
        val mapView = mMapView ?: return

        particleLayerHost.subscribe(mapView.mapView.mapboxMap)

        isAddedToMap = true
        // The animator is not started here. It waits for onHostResume to set isHostActive.
        isHostActive = false

        (context as? ReactContext)?.addLifecycleEventListener(this)

    }

    override fun onHostDestroy() {
        (context as? ReactContext)?.removeLifecycleEventListener(this)
        isHostActive = false
        updateAnimatorState()

        particleLayerHost.unsubscribe()
    }

    override fun onHostPause() {
        isHostActive = false
        updateAnimatorState()
    }

    override fun onHostResume() {
        isHostActive = true
        updateAnimatorState()
    }

    /**
     * Each setter keeps the value in its field and copies it into the host config, so the next
     * repaint uses it.
     */
    var lineWidth: ZoomDependent<Float>? = null; set(value) { field = value; updateConfig { it.lineWidth = value } }
    var minSize: ZoomDependent<Float>? = null; set(value) { field = value; updateConfig { it.minSize = value } }
    var particleColor: ZoomDependent<Int>? = null; set(value) { field = value; updateConfig { it.particleColor = value } }
    var particleDensity: ZoomDependent<Float>? = null; set(value) { field = value; updateConfig { it.particleDensity = value } }
    var particleLifetime: ZoomDependent<Float>? = null; set(value) { field = value; updateConfig { it.particleLifetime = value } }

    /**
     * The source is kept only in the host config, not in a field here.
     */
    override fun setSource(source: FieldSource?) = updateConfig { it.source = source }

    var trailFadeTime: ZoomDependent<Float>? = null; set(value) { field = value; updateConfig { it.trailFadeTime = value } }
    var velocityFactor: ZoomDependent<Float>? = null; set(value) { field = value; updateConfig { it.velocityFactor = value } }
}
