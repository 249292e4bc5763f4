/*
 * Tests RadarReceiverModule through host.callJs, with MockWebServer acting as the radar's
 * WebSocket server. A map view registered under nativeID "radarMap" holds the GeoJsonSource the
 * module writes into. Each binary frame becomes a GeoJSON point in that source, built from the
 * position, heading and Doppler settings JavaScript last sent. Socket callbacks run on OkHttp's
 * threads, so waitFor keeps idling the main looper until the expected events or source data
 * arrive. The tests cover enabling, config updates, socket replacement and close codes, and the
 * order of reported errors.
 */
package com.jalrilin.slate

import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.os.Looper
import com.facebook.react.ReactHost
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import com.mapbox.maps.extension.style.sources.addSource
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.rnmapbox.rnmbx.components.mapview.RNMBXMapView
import java.net.Inet4Address
import java.net.InetAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.SECONDS
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.ByteString.Companion.toByteString
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The radar receiver, called as JavaScript calls it, with the radar on mockwebserver. */
@RunWith(RobolectricTestRunner::class)
class RadarReceiverModuleTest {
  /**
   * A new server per test, shut down in stopRadar.
   */
  private val server = MockWebServer()
  private lateinit var activity: MainActivity
  private lateinit var host: ReactHost
  /**
   * Its id matches the config's sourceId, so the module finds it on the map.
   */
  private val source = GeoJsonSource("radar")

  /** The radar's side: its sockets, and the close codes it gets (answered with the same code). */
  private class Radar : WebSocketListener() {
    // Blocking queues because OkHttp calls these methods on its own threads, while the test polls
    // them with a timeout.
    val sockets = LinkedBlockingQueue<WebSocket>()
    val closes = LinkedBlockingQueue<Int>()

    override fun onOpen(webSocket: WebSocket, response: Response) {
      sockets.add(webSocket)
    }

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
      closes.add(code)
      // Answering with the same code completes the close handshake, so the module's side sees the
      // socket close.
      webSocket.close(code, null)
    }
  }

  @Before
  fun startAppWithMap() {
    activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    host = activity.reactHost
    // The JavaScript screen (root view 1) holds a map with nativeID "radarMap" and its source.
    val mapView = RNMBXMapView(activity)
    // The map view gets tag 21 and is added under root view 1, so a lookup by nativeID "radarMap"
    // reaches it.
    host.uiManagerModule.registerView(21, mapView)
    host.uiManagerModule.setProp(21, "nativeID", "radarMap")
    host.uiManagerModule.addChild(1, 21, -1)
    mapView.mapView.mapboxMap.addSource(source)
  }

  @After
  fun stopRadar() {
    server.shutdown()
  }

  /**
   * The server's host name turned into an IP literal; it serves as targetHostIp and as the
   * network's DHCP server address, so the two match.
   */
  private fun ip() = InetAddress.getByName(server.hostName).hostAddress!!

  /**
   * Each key given in without is dropped from the map, so enable can be tried with that entry
   * missing.
   */
  private fun config(vararg without: String) =
      mapOf(
          "sourceId" to "radar",
          "socketUrl" to "${server.hostName}:${server.port}",
          "mapViewId" to "radarMap",
          "thresholds" to listOf(5.9, 10.0),
          "targetHostIp" to ip()) - without.toSet()

  /**
   * The first two numbers become the point's coordinates and the third its heading, as the
   * expected GeoJSON below shows.
   */
  private fun enable(config: Map<String, Any>) =
      host.callJs("RadarReceiverModule", "enableRadarReceiver", 10.0, 60.5, 90.0, config)

  /** A network whose DHCP server is this machine, so that targetHostIp selects it. */
  private fun networkToThisMachine(): Network {
    val connectivity = activity.getSystemService(ConnectivityManager::class.java)!!
    // The shadow's first network gets a DHCP server address equal to ip(), making it the one
    // targetHostIp selects.
    val network = connectivity.allNetworks.first()
    val properties =
        LinkProperties().apply { dhcpServerAddress = InetAddress.getByName(ip()) as Inet4Address }
    shadowOf(connectivity).setLinkProperties(network, properties)
    return network
  }

  /**
   * Each radar event as "status", or "status: msg" when a message is present.
   */
  private fun radarEvents() =
      host.emittedEvents
          .filter { it.name == RN_EVENT_NAME }
          .map { it.data as ReadableMap }
          .map { it.getString("status") + (it.getString("msg")?.let { msg -> ": $msg" } ?: "") }

  /**
   * Polls for up to 10 seconds, idling the main looper and sleeping 10 ms between checks; on
   * timeout it fails and lists the events seen so far.
   */
  private fun waitFor(what: String, done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!done()) {
      check(System.currentTimeMillis() < deadline) { "no $what; events ${radarEvents()}" }
      shadowOf(Looper.getMainLooper()).idle()
      Thread.sleep(10)
    }
  }

  /**
   * Sends size zero bytes and waits until the source's data changes; the result's "length" equals
   * size, for example 3 bytes gives "length":3.
   */
  private fun spokes(radar: WebSocket, size: Int): String? {
    val before = source.data
    radar.send(ByteArray(size).toByteString())
    waitFor("GeoJSON") { source.data != before }
    return source.data
  }

  /**
   * Builds the expected text exactly, so the key order and number format must match what the
   * module writes.
   */
  private fun geojson(position: String, properties: String) =
      """{"type":"FeatureCollection","features":[{"type":"Feature","geometry":{"type":"Point",""" +
          """"coordinates":[$position]},"properties":{$properties}}]}"""

  @Test
  fun radarSpokesBecomeGeoJsonOnTheMapAndTheSocketFollowsJs() {
    val radar = Radar()
    // One upgrade response for each of the three enables below.
    repeat(3) { server.enqueue(MockResponse().withWebSocketUpgrade(radar)) }
    val network = networkToThisMachine()
    // Doppler on with one threshold: the first spoke shows interpolation 2 and the config
    // thresholds 5.9 and 10.0 cut to 5 and 10.
    host.callJs("RadarReceiverModule", "setDopplerConfig", true, listOf(1.0))

    enable(config())
    val first = radar.sockets.poll(10, SECONDS)!!
    waitFor("OPENED") { radarEvents() == listOf("OPENED") }
    // The socket was bound to the network that targetHostIp selected.
    assertTrue(shadowOf(network).boundSocketCount() > 0)
    assertEquals(
        geojson("10,60.5", """"heading":90,"length":3,"interpolation":2,"thresholds":[5,10]"""),
        spokes(first, 3))

    host.callJs("RadarReceiverModule", "updateRadarConfig", 11.0, 61.25, 45.0)
    // After these calls the next spoke shows the new position and heading, interpolation 1, and
    // thresholds 20.7 and -3.5 cut toward zero to 20 and -3.
    host.callJs("RadarReceiverModule", "setDopplerConfig", false, listOf(20.7, -3.5))
    assertEquals(
        geojson("11,61.25", """"heading":45,"length":4,"interpolation":1,"thresholds":[20,-3]"""),
        spokes(first, 4))

    // Enabling again replaces the socket: the old one goes away with 1001.
    enable(config())
    // The replaced socket is closed with 1001, and a disable closes with 1000.
    assertEquals(1001, radar.closes.poll(10, SECONDS))
    radar.sockets.poll(10, SECONDS)!!
    host.callJs("RadarReceiverModule", "disableRadarReceiver")
    assertEquals(1000, radar.closes.poll(10, SECONDS))
    waitFor("CLOSED twice") { radarEvents().count { it == "CLOSED" } == 2 }
    // Sorted because events from the two sockets can arrive in either order.
    assertEquals(listOf("CLOSED", "CLOSED", "OPENED", "OPENED"), radarEvents().sorted())

    // The radar going away closes the socket from its side.
    enable(config())
    // Closed from the radar's side, and the module still reports CLOSED.
    radar.sockets.poll(10, SECONDS)!!.close(1001, "going away")
    waitFor("CLOSED from the radar") { radarEvents().count { it == "CLOSED" } == 3 }
    // Three handshakes, one for each enable.
    assertEquals(3, server.requestCount)
  }

  @Test
  fun enableReportsEachErrorToJs() {
    // Only one response is queued: every enable before the last fails without reaching the server.
    server.enqueue(MockResponse().setResponseCode(404))
    // The root view gets nativeID "screen", so that id finds a view that is not a map.
    host.uiManagerModule.setProp(1, "nativeID", "screen")
    // Each enable leaves out one required key and gets the same missing-configuration error.
    for (key in listOf("sourceId", "socketUrl", "mapViewId", "thresholds")) enable(config(key))
    enable(config() + ("mapViewId" to "elsewhere"))
    enable(config() + ("mapViewId" to "screen"))
    // No network reaches targetHostIp yet.
    enable(config())
    networkToThisMachine()
    enable(config())
    // Eight enables give eight errors, in the order they were called.
    waitFor("the failure") { radarEvents().size == 8 }

    val missing = "ERROR: Not all configurations were provided for RadarReceiver"
    assertEquals(
        listOf(missing, missing, missing, missing,
            "ERROR: Map view wasn't found for nativeId: elsewhere",
            "ERROR: Map view wasn't found for nativeId: screen",
            "ERROR: Could not get client for networkType=WIFI",
            "ERROR: Expected HTTP 101 response but was '404 Client Error'"),
        radarEvents())
    // Only the last enable made a request, and it got 404 instead of an upgrade.
    assertEquals(1, server.requestCount)
  }

  @Test
  fun convertToLongArrayTruncatesTowardZero() {
    // Values are truncated toward zero: 12.9 gives 12, -12.9 gives -12, and 3.0 gives 3.
    assertArrayEquals(
        longArrayOf(12, -12, 3),
        convertToLongArray(Arguments.makeNativeArray(listOf(12.9, -12.9, 3.0))))
    // A null array yields null instead of an empty one.
    assertNull(convertToLongArray(null))
  }
}
