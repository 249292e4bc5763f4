// Stand-in for the React Native map library's RNMBXMapView: the React view that holds a Mapbox
// MapView.
package com.rnmapbox.rnmbx.components.mapview

import android.content.Context
import android.widget.FrameLayout
import com.mapbox.maps.MapView

class RNMBXMapView(context: Context) : FrameLayout(context) {
    val mapView: MapView = MapView(context)

    init {
        addView(mapView)
    }
}
