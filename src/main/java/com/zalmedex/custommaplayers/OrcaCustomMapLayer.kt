/*
 * Abstract map feature that puts a Mapbox custom layer, drawn by the host that a subclass
 * supplies, into the map style and keeps it there. addToMap inserts the layer and subscribes to
 * style loads so that each newly loaded style gets it again. Changing layerId or slot removes any
 * inserted layer and inserts it again. removeFromMap removes the layer and cancels the
 * subscription. Subclasses can run code in didAddToMap right after an insertion and in
 * aboutToRemoveFromMap just before a removal.
 */
package com.zalmedex.custommaplayers

import android.content.Context
import android.util.Log

import com.mapbox.common.Cancelable
import com.mapbox.maps.CustomLayerHost
import com.mapbox.maps.extension.style.layers.CustomLayer
import com.mapbox.maps.extension.style.layers.LayerUtils
import com.rnmapbox.rnmbx.components.AbstractMapFeature
import com.rnmapbox.rnmbx.components.RemovalReason
import com.rnmapbox.rnmbx.components.mapview.RNMBXMapView

@Suppress("unused")
abstract class OrcaCustomMapLayer(context: Context) : AbstractMapFeature(context) {
	/**
	 * The id the layer was actually inserted under, or null when it is not in the style; removal
	 * uses this id, so it still works after layerId has changed.
	 */
	private var insertedId: String? = null

	var layerId: String? = null
		set(value) {
			if (value != field) {
				field = value
				moveLayer()
			}
		}

	protected abstract fun getHost(): CustomLayerHost

	var slot: String? = null
		set(value) {
			if (value != field) {
				field = value
				moveLayer()
			}
		}

	private var styleCancelable: Cancelable? = null

	private fun addLayerToMap() {
		// Each of these returns skips the insertion without logging; a later setter change or
		// style load tries again.
		val mapView = mMapView?.mapView ?: return
		val layerId = this.layerId ?: return
		val mapboxMap = mapView.mapboxMap ?: return

		try {

			LayerUtils.addLayerBelow(
				mapboxMap,
				CustomLayer(
					layerId,
					getHost(),
				),
				slot
			)
			insertedId = layerId
			didAddToMap()

		} catch (wrappedErr: Exception) {
			Log.w(
				TAG,
				"Failed to add $this to map: $wrappedErr"
			)
		}
	}

	private fun moveLayer() {
		val mapboxMap = mMapView?.mapView?.mapboxMap
		if (insertedId != null && mapboxMap != null) {
			try {
				aboutToRemoveFromMap()
				mapboxMap.removeStyleLayer(insertedId!!)
			} catch (wrappedErr: Exception) {
				Log.w(
					TAG,
					"Failed to remove $this from map: $wrappedErr"
				)
			}
		}
		// Cleared even when the removal threw, so the next insertion records the current layerId.
		insertedId = null
		addLayerToMap()
	}

	protected open fun didAddToMap() {}

	protected open fun aboutToRemoveFromMap() {}

	override fun addToMap(mapView: RNMBXMapView) {
		Log.d(
			TAG,
			"Adding $this to map"
		)
		super.addToMap(mapView)
		addLayerToMap()
		// Runs again on every style load until removeFromMap cancels it.
		styleCancelable = mapView.mapView.mapboxMap.subscribeStyleLoaded { addLayerToMap() }
	}

	override fun removeFromMap(mapView: RNMBXMapView, reason: RemovalReason): Boolean {
		Log.d(
			TAG,
			"Removing $this from map"
		)
		if (insertedId != null) {
			try {
				aboutToRemoveFromMap()
				mapView.mapView.mapboxMap.removeStyleLayer(insertedId!!)
			} catch (wrappedErr: Exception) {
				Log.w(
					TAG,
					"Failed to remove $this from map: $wrappedErr"
				)
			}
		}
		insertedId = null
		styleCancelable?.cancel()
		styleCancelable = null
		return super.removeFromMap(mapView, reason)
	}

	companion object {
		const val TAG = "OrcaCustomMapLayer"
	}

}
