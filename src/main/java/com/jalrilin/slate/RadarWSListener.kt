/*
 * Connects an OkHttp WebSocket to a Mapbox GeoJSON source. setRadarConfig can run on any thread,
 * while onMessage reads the config on OkHttp's reader thread and posts the map update to the
 * activity's UI thread. Text messages fall to WebSocketListener's default, which does nothing, so
 * only binary messages reach the map.
 */
package com.jalrilin.slate

import android.app.Activity
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.extension.style.sources.getSourceAs
import com.rnmapbox.rnmbx.components.mapview.RNMBXMapView
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString

/**
 * Listens to the radar's WebSocket for RadarReceiverModule. Each binary message is a document of
 * radar spokes: the shared processor turns it into GeoJSON with the last radar config given, and
 * that GeoJSON becomes the data of the map's GeoJSON source [sourceId] on the UI thread. The
 * socket's open, close and failure reach JS through [sendEvent].
 */
class RadarWSListener(
    private val radarProcessor: RadarProcessor,
    private val sendEvent: (RadarReceiverStatus, String?) -> Unit,
    private val currentActivity: Activity,
    private val sourceId: String,
    private val mapView: RNMBXMapView,
) : WebSocketListener() {

  /** Longitude, latitude and heading, replaced as one so that a message never mixes two configs. */
  @Volatile private var radarConfig = Triple(0.0, 0.0, 0.0)

  /** The module passes its first argument (named maxRangeNauticalMiles there) as the longitude. */
  fun setRadarConfig(longitude: Double, latitude: Double, heading: Double) {
    radarConfig = Triple(longitude, latitude, heading)
  }

  override fun onOpen(webSocket: WebSocket, response: Response) {
    sendEvent(RadarReceiverStatus.OPENED, null)
  }

  override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
    // Destructures a single snapshot of the volatile Triple, so a concurrent setRadarConfig cannot
    // hand this message a longitude from one config and a heading from another. Before any
    // setRadarConfig call, all three values are 0.0.
    val (longitude, latitude, heading) = radarConfig
    val geojson =
        radarProcessor.processSpokesFromByteBuffer(bytes.asByteBuffer(), longitude, latitude, heading)
    // Map objects are touched only on the UI thread. The source is looked up on every message, and
    // when no source has sourceId, getSourceAs gives null and the update is skipped.
    currentActivity.runOnUiThread {
      mapView.mapView.mapboxMap.getSourceAs<GeoJsonSource>(sourceId)?.data(geojson)
    }
  }

  /** Answers the radar's close so that OkHttp finishes the handshake and calls [onClosed]. */
  override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
    webSocket.close(1000, null)
  }

  override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
    sendEvent(RadarReceiverStatus.CLOSED, null)
  }

  override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
    // t.message may be null, and then the event carries no detail.
    sendEvent(RadarReceiverStatus.ERROR, t.message)
  }
}
