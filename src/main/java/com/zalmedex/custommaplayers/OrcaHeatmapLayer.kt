/*
 * Wraps a HeatmapLayerHost as a custom map layer. Every setter routes through updateConfig, which
 * edits one field of the host's config through a lambda and then asks the map to repaint so the
 * change shows.
 */
package com.zalmedex.custommaplayers

import android.content.Context
import com.zalmedex.map_particles.ColorMap
import com.zalmedex.map_particles.FieldSource
import com.zalmedex.map_particles.HeatmapLayerHost
import com.zalmedex.map_particles.ZoomDependent
import com.mapbox.maps.CustomLayerHost

class OrcaHeatmapLayer(context: Context) : OrcaCustomMapLayer(context), OrcaLayer {
    private val heatmapLayerHost = HeatmapLayerHost();

    override fun getHost(): CustomLayerHost {
        return heatmapLayerHost
    }

    var colorMap: ColorMap? = null
        set(value) {
            // Only a different value reaches the host, so setting an equal color map again causes
            // no config update or repaint.
            if(field != value){
                field = value;
                updateConfig{
                    config -> config.colorMap = value
                };
            }
        }


    private fun updateConfig(modifer: (HeatmapLayerHost.Config) -> Unit){
        heatmapLayerHost.updateConfig(modifer);
        // If any link in this chain is null, the config still changes but no repaint is requested.
        this.mMapView?.mapView?.mapboxMap?.triggerRepaint();
    }

    fun setUseMagnitude( value: Boolean?) {
        updateConfig{it.useMagnitude = value}
    }

    fun setChannelWeights( value: List<Float>?) {
        updateConfig{it.channelWeights = value}

    }

    fun setOpacity( value: ZoomDependent<Float>?) {
        updateConfig{it.opacity = value}

    }

    override fun setSource(source: FieldSource?) {
        updateConfig { it.source = source }
    }
}
