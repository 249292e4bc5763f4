/*
 * Lets JavaScript start, retune and stop a radar stream that a RadarWSListener feeds toward a map
 * view. enableRadarReceiver validates the config map, finds the RNMBXMapView by its nativeID and
 * closes any open socket. It then calls initSocket, which opens a WebSocket over a network chosen
 * by SmartConnectionHolder. Outcomes reach JS as RadarReceiver events carrying a status name and
 * an optional message. The RadarProcessor lives in the companion, so thresholds and interpolation
 * are shared by every module instance and persist across sockets.
 */
package com.jalrilin.slate

import android.app.Activity
import android.view.View
import com.facebook.appevents.internal.AppEventUtility
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.facebook.react.uimanager.util.ReactFindViewUtil
import com.rnmapbox.rnmbx.components.mapview.RNMBXMapView
import io.jalrilin.react.network.connection.NetworkType
import io.jalrilin.react.network.connection.SmartConnectionHolder
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket

const val RN_EVENT_NAME: String = "RadarReceiver"

/**
 * Null stays null, and each number is truncated toward zero, so 12.9 becomes 12 and -3.7 becomes
 * -3.
 */
fun convertToLongArray(readableArray: ReadableArray?): LongArray? =
    readableArray?.let { LongArray(it.size()) { i -> it.getDouble(i).toLong() } }

class RadarReceiverModule(private val reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

  private var wsClient: WebSocket? = null
  private var listener: RadarWSListener? = null

  @ReactMethod
  fun setDopplerConfig(doppler: Boolean, thresholds: ReadableArray) {
    // Uses the same truncation as convertToLongArray, and doppler selects interpolation mode 2,
    // otherwise 1.
    val nThresholds = LongArray(thresholds.size())

    for (i in 0 until thresholds.size()) {
      nThresholds[i] = thresholds.getDouble(i).toLong()
    }

    radarProcessor.withThresholds(nThresholds)
    radarProcessor.withInterpolation(if (doppler) 2 else 1)
  }

  /**
   * Enable or update sending radar messages to the requested MapView
   *
   * An already open socket is closed before a new one is opened
   */
  @ReactMethod
  fun enableRadarReceiver(
      maxRangeNauticalMiles: Double,
      lat: Double,
      heading: Double,
      receiverConfig: ReadableMap,
  ) {
    // A missing key yields null, which the check below turns into an error event.
    val sourceId = if (receiverConfig.hasKey("sourceId")) receiverConfig.getString("sourceId") else null
    val wsRadarEndpoint =
        if (receiverConfig.hasKey("socketUrl")) receiverConfig.getString("socketUrl") else null
    val mapViewId = if (receiverConfig.hasKey("mapViewId")) receiverConfig.getString("mapViewId") else null
    val thresholds =
        if (receiverConfig.hasKey("thresholds")) {
          convertToLongArray(receiverConfig.getArray("thresholds"))
        } else {
          null
        }
    val targetHostIp =
      if (receiverConfig.hasKey("targetHostIp")) {
        receiverConfig.getString("targetHostIp")
      } else {
        null
      }

    // targetHostIp is optional. If any of the other four is missing, nothing changes and any open
    // socket stays as it is.
    if (sourceId == null ||
        wsRadarEndpoint == null ||
        mapViewId == null ||
        thresholds == null
    ) {
      this.sendEvent(
          RadarReceiverStatus.ERROR,
          "Not all configurations were provided for RadarReceiver",
      )
      return
    }

    radarProcessor.withThresholds(thresholds)

    // The map view is looked up by its nativeID within the current activity's root view. A missing
    // view, or a view of another type, gives null and an error event.
    val rootView = AppEventUtility.getRootView(currentActivity)
    val nativeView: View? = rootView?.let { ReactFindViewUtil.findView(it, mapViewId) }
    val mapView = nativeView as? RNMBXMapView
    if (mapView == null) {
      this.sendEvent(
          RadarReceiverStatus.ERROR,
          "Map view wasn't found for nativeId: $mapViewId",
      )
      return
    }

    // A replaced socket is closed with 1001 instead of the 1000 used when JS disables the
    // receiver.
    if (this.wsClient != null) {
      this.disableWSClient(false)
    }

    this.initSocket(currentActivity!!, wsRadarEndpoint, sourceId, mapView, targetHostIp)
    // If initSocket found no network, listener is null and this call does nothing.
    this.listener?.setRadarConfig(maxRangeNauticalMiles, lat, heading)
  }

  @ReactMethod
  fun updateRadarConfig(maxRangeNauticalMiles: Double, lat: Double, heading: Double) {
    this.listener?.setRadarConfig(maxRangeNauticalMiles, lat, heading)
  }

  @ReactMethod
  fun disableRadarReceiver() {
    this.disableWSClient(true)
  }

  /**
   * Close codes follow RFC 6455, where 1000 is a normal closure and 1001 is going away. Dropping
   * both references makes later updateRadarConfig calls do nothing.
   */
  private fun disableWSClient(isUserInitiated: Boolean = true) {
    if (isUserInitiated) {
      this.wsClient?.close(1000, "Closed")
    } else {
      this.wsClient?.close(1001, "Closed")
    }

    this.wsClient = null
    this.listener = null
  }

  override fun getName(): String {
    return "RadarReceiverModule"
  }

  /**
   * The status is sent as the enum name, such as ERROR, and msg is left out of the map when null.
   */
  fun sendEvent(status: RadarReceiverStatus, msg: String?) {
    val eventMap = Arguments.createMap()
    eventMap.putString("status", status.toString())
    if (msg != null) {
      eventMap.putString("msg", msg)
    }
    reactContext
        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
        .emit(RN_EVENT_NAME, eventMap)
  }

  private fun initSocket(
      currentActivity: Activity,
      wsRadarEndpoint: String,
      sourceId: String,
      mapView: RNMBXMapView,
      targetHostIp: String?,
  ) {
    // We need to get our own OkHttpClient that we can setup with the network
    val connectivityType = NetworkType.WIFI
    val targetUrl = "ws://$wsRadarEndpoint"
    // A non-empty targetHostIp selects the network by address; otherwise a Wi-Fi network is
    // requested.
    val availableNetwork =
      if (targetHostIp != null && targetHostIp.isNotEmpty()) {
        SmartConnectionHolder.get().getNetworkForIp(targetHostIp, targetUrl)
      } else {
        SmartConnectionHolder.get().getNetworkFor(connectivityType, targetUrl)
      }
    // With no usable network, an error event is sent and no socket or listener is created.
    if (!availableNetwork.isPresent) {
      this.sendEvent(
        RadarReceiverStatus.ERROR,
        "Could not get client for networkType=$connectivityType",
      )
      return
    }

    // The chosen network's socket factory routes the connection over that network, and connect and
    // write each time out after 10 seconds.
    val client =
      OkHttpClient.Builder()
        .socketFactory(
          availableNetwork.get().socketFactory,
        )
        .connectTimeout(
          10,
          TimeUnit.SECONDS,
        )
        .writeTimeout(10, TimeUnit.SECONDS)
        // a read timeout of 0 disables the read timeout
        .readTimeout(0, TimeUnit.MINUTES)
        .build()
    val request = Request.Builder().url(targetUrl).build()
    this.listener =
        RadarWSListener(
            radarProcessor,
            this::sendEvent,
            currentActivity,
            sourceId,
            mapView,
        )
    this.wsClient = client.newWebSocket(request, this.listener!!)
  }

  companion object {
    /**
     * Built with the direct buffer enabled and compressed input.
     */
    private var radarProcessor: RadarProcessor = RadarProcessor(true, true)
  }
}
