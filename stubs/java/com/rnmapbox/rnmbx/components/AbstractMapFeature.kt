// Stand-in for the React Native map library's AbstractMapFeature: a view that the library puts on a
// map (addToMap) and takes off it (removeFromMap); mMapView is the map it is on.
package com.rnmapbox.rnmbx.components

import android.content.Context
import android.widget.FrameLayout
import com.rnmapbox.rnmbx.components.mapview.RNMBXMapView

abstract class AbstractMapFeature(context: Context) : FrameLayout(context) {
    protected var mMapView: RNMBXMapView? = null

    open fun addToMap(mapView: RNMBXMapView) {
        mMapView = mapView
    }

    open fun removeFromMap(mapView: RNMBXMapView, reason: RemovalReason): Boolean {
        mMapView = null
        return true
    }
}
