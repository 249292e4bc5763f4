// Stand-in for the Mapbox Maps SDK's MapView: a view holding its MapboxMap (which draws with this
// view's size) and the debug options set on it.
package com.mapbox.maps

import android.content.Context
import android.widget.FrameLayout
import com.mapbox.maps.debugoptions.MapViewDebugOptions

class MapView(context: Context) : FrameLayout(context) {
    val mapboxMap: MapboxMap = MapboxMap(this)

    private var debugOptions: Set<MapViewDebugOptions> = emptySet()

    fun getDebugOptions(): Set<MapViewDebugOptions> = debugOptions

    fun setDebugOptions(options: Set<MapViewDebugOptions>) {
        debugOptions = options.toSet()
    }
}
