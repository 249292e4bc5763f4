/*
 * Turns Mapbox debug overlays on and off from eleven boolean flags, acting as a feature attached
 * to a map view. Each flag is backed by its own Option delegate, which rebuilds and pushes the
 * whole overlay set only when the flag's value really changes. If no map view can be reached yet,
 * the push is skipped, and addToMap applies the flags gathered so far. removeFromMap clears every
 * overlay before detaching.
 */
package com.zalmedex.custommaplayers

import android.content.Context
import com.mapbox.maps.MapView
import com.mapbox.maps.debugoptions.MapViewDebugOptions
import com.rnmapbox.rnmbx.components.AbstractMapFeature
import com.rnmapbox.rnmbx.components.RemovalReason
import com.rnmapbox.rnmbx.components.mapview.RNMBXMapView
import kotlin.reflect.KProperty

class OrcaMapDebugOptions(context: Context) : AbstractMapFeature(context) {
  /**
   * Holds one flag's value. Writing the same value again is ignored, so nothing is pushed to the
   * map. If thisRef is null, only the stored value changes.
   */
  data class Option(var value: Boolean = false) {
    operator fun getValue(thisRef: OrcaMapDebugOptions?, property: KProperty<*>): Boolean = value

    operator fun setValue(thisRef: OrcaMapDebugOptions?, property: KProperty<*>, value: Boolean) {
      if (this.value != value) {
        this.value = value
        thisRef?.applyDebugOptions()
      }
    }
  }

  var camera: Boolean by Option()
  var collision: Boolean by Option()
  var depthBuffer: Boolean by Option()
  var light: Boolean by Option()
  var modelBounds: Boolean by Option()
  var overdraw: Boolean by Option()
  var padding: Boolean by Option()
  var parseStatus: Boolean by Option()
  var stencilClip: Boolean by Option()
  var tileBorders: Boolean by Option()
  var timestamps: Boolean by Option()

  private fun applyDebugOptions() {
    val mapView: MapView = mMapView?.mapView ?: return
    // Builds the set from all eleven flags each time, so the map gets the complete state. For
    // example, if camera and tileBorders are true, the set is {CAMERA, TILE_BORDERS}.
    val debugOptions = mutableSetOf<MapViewDebugOptions>().apply {
      if (camera) add(MapViewDebugOptions.CAMERA)
      if (collision) add(MapViewDebugOptions.COLLISION)
      if (depthBuffer) add(MapViewDebugOptions.DEPTH_BUFFER)
      if (light) add(MapViewDebugOptions.LIGHT)
      if (modelBounds) add(MapViewDebugOptions.MODEL_BOUNDS)
      if (overdraw) add(MapViewDebugOptions.OVERDRAW)
      if (padding) add(MapViewDebugOptions.PADDING)
      if (parseStatus) add(MapViewDebugOptions.PARSE_STATUS)
      if (stencilClip) add(MapViewDebugOptions.STENCIL_CLIP)
      if (tileBorders) add(MapViewDebugOptions.TILE_BORDERS)
      if (timestamps) add(MapViewDebugOptions.TIMESTAMPS)
    }
    mapView.setDebugOptions(debugOptions)
  }

  private fun clearDebugOptions() {
    val mapView: MapView = mMapView?.mapView ?: return
    mapView.setDebugOptions(emptySet())
  }

  override fun addToMap(mapView: RNMBXMapView) {
    super.addToMap(mapView)
    applyDebugOptions()
  }

  override fun removeFromMap(mapView: RNMBXMapView, reason: RemovalReason): Boolean {
    // Runs before the base class handles removal, while this feature still holds its map view
    // reference.
    clearDebugOptions()
    return super.removeFromMap(mapView, reason)
  }
}
