/*
 * Drives the app's network modules through MainApplication's ReactHost, by module and method name
 * as JavaScript calls them. Results come back as settled promises, or, for WebSockets, as events
 * emitted to JS. MockWebServer plays the far end. Robolectric's ConnectivityManager shadow
 * supplies a Wi-Fi and a mobile network, and deliver hands one to the SmartConnection listeners
 * that want it; a client for a network type exists only after that. The bound-socket counts on the
 * shadow networks show which network carried each request or socket.
 */
package io.jalrilin.react.network;

import static android.net.NetworkCapabilities.TRANSPORT_CELLULAR;
import static android.net.NetworkCapabilities.TRANSPORT_WIFI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.Network;

import com.facebook.react.ReactHost;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.jalrilin.slate.MainApplication;

import io.jalrilin.react.network.connection.SmartConnectionHolder;
import io.jalrilin.react.network.connection.SmartConnectionNetworkListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;
import okio.ByteString;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The network stack's modules from MainApplication's host, called as JS calls them. */
@RunWith(RobolectricTestRunner.class)
public class NetworkStackJobsTest {
    private final MockWebServer server = new MockWebServer();
    private ReactHost host;
    private ConnectivityManager connectivity;

    @Before
    public void startHost() throws Exception {
        // The holder is process-wide; each test's app gets its own ConnectivityManager.
        Field instance = SmartConnectionHolder.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        // A static field takes null as its instance; clearing it keeps the next holder from
        // carrying the ConnectivityManager and listeners of an earlier test's application.
        instance.set(null, null);
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        host = app.getReactHost();
        host.start();
        // Taken from the same application the host runs in, so the shadow's callbacks are the
        // listeners the holder registered.
        connectivity = app.getSystemService(ConnectivityManager.class);
        server.start();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /** The system reports the network of this transport available to the listener asking for it. */
    private Network deliver(int transport) {
        // The shadow's networks are told apart by legacy type; every transport other than Wi-Fi is
        // looked for as TYPE_MOBILE.
        int type = transport == TRANSPORT_WIFI ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE;
        Network network = null;
        for (Network candidate : connectivity.getAllNetworks()) {
            // The last match wins. With no match, network stays null and the listeners are told of
            // a null network.
            if (connectivity.getNetworkInfo(candidate).getType() == type) network = candidate;
        }
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            // Every registered callback is cast, so a callback of any other class would fail the
            // test with ClassCastException.
            if (((SmartConnectionNetworkListener) callback).getWantedCapabilities() == transport) {
                callback.onAvailable(network);
            }
        }
        return network;
    }

    private PromiseImpl call(String method, Object... args) throws InterruptedException {
        PromiseImpl promise = host.callJsWithPromise("RNOrcaNetworkStack", method, args);
        // Fails with the method's name if the promise neither resolves nor rejects within 10 s.
        // Callers check which of the two happened.
        assertTrue(method + " settles", promise.await(10_000));
        return promise;
    }

    private PromiseImpl request(String prefer, String method, String path, List<Integer> data, int timeout)
            throws InterruptedException {
        // The arguments go in sendRequest's order: preference, method, URL, headers, body bytes as
        // a list of integers, content type and timeout.
        return call("sendRequest", prefer, method, server.url(path).toString(), Map.of("X-Token", "t1"),
                data, "application/octet-stream", timeout);
    }

    private void ws(String method, Object... args) {
        // No promise: the outcome reaches JS only as emitted events, which wsEvents reads.
        host.callJs("RNOrcaWebSocketModule", method, args);
    }

    /** The WebSocket events that reached JS, waiting until there are at least count of them. */
    private List<String> wsEvents(int count) throws InterruptedException {
        // Each pass rebuilds the list from every event emitted so far, so counts add up over a
        // whole test. That is why later calls ask for one more event and read the newest index.
        long end = System.currentTimeMillis() + 10_000;
        List<String> found;
        do {
            found = new ArrayList<>();
            for (ReactContext.EmittedEvent event : host.getEmittedEvents()) {
                // An event's text is its name followed by its map, the form the assertions compare
                // against.
                if (event.getName().startsWith("websocket")) found.add(event.toString());
            }
            if (found.size() >= count) return found;
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("fewer than " + count + " WebSocket events: " + found);
    }

    @Test
    public void sendRequestGoesThroughTheChosenNetwork() throws Exception {
        // Both networks are made available; the holder's "configure: ready" event is the first
        // smartConnection event.
        Network wifi = deliver(TRANSPORT_WIFI);
        Network cellular = deliver(TRANSPORT_CELLULAR);
        assertEquals("smartConnection {message=configure: ready}",
                host.getCurrentReactContext().awaitEmittedEvent("smartConnection", 0).toString());
        server.enqueue(new MockResponse().setResponseCode(201).setHeader("X-Reply", "r")
                .setBody(new Buffer().write(new byte[] {'o', (byte) 0xFF})));

        // 256 goes over the wire as 0, only its low 8 bits being kept. The lowercase "post" goes
        // out as POST.
        PromiseImpl sent = request("WIFI", "post", "/a", List.of(1, 255, 256), 5);

        assertTrue(sent.toString(), sent.isResolved());
        RecordedRequest received = server.takeRequest();
        assertEquals("POST /a", received.getMethod() + " " + received.getPath());
        assertEquals("t1", received.getHeader("X-Token"));
        assertEquals(ByteString.of((byte) 1, (byte) 0xFF, (byte) 0), received.getBody().readByteString());
        ReadableMap value = (ReadableMap) sent.getValue();
        assertEquals(201, value.getInt("status"));
        assertEquals("POST", value.getMap("request").getString("method"));
        assertEquals("r", value.getMap("headers").getString("X-Reply"));
        assertEquals("[111, 255]", value.getArray("body").toString());
        // A WIFI preference binds the socket to the Wi-Fi network and leaves the cellular one
        // unused.
        assertEquals(1, shadowOf(wifi).boundSocketCount());
        assertEquals(0, shadowOf(cellular).boundSocketCount());

        ReadableMap status = (ReadableMap) call("networkStatus").getValue();
        // Robolectric's Wi-Fi network is DISCONNECTED, its mobile one CONNECTED.
        assertEquals("DISCONNECTED - / [AVAILABLE]", status.getString("TRANSPORT_WIFI"));
        assertEquals("CONNECTED - / [AVAILABLE]", status.getString("TRANSPORT_CELLULAR"));
        // init and cleanup always resolve with the same fixed text.
        assertEquals("ok: this does nothing now, deprecated", call("init").getValue());
        assertEquals("ok: this does nothing now, deprecated", call("cleanup").getValue());
    }

    @Test
    public void sendRequestPicksTheClientByUrlAndRejectsWhatItCannotSend() throws Exception {
        // No network has been delivered yet, so there is no cellular client and the call rejects.
        PromiseImpl noClient = request("CELLULAR", "GET", "/", null, 5);
        assertTrue(noClient.getMessage(), noClient.getMessage().startsWith("Client for type not available networkType=CELLULAR"));
        PromiseImpl invalid = request("DEFAULT", "GET", "/", null, 5);
        // DEFAULT is not an accepted network type; it is rejected with the code "validation".
        assertEquals("validation: Invalid networkType=DEFAULT", invalid.getCode() + ": " + invalid.getMessage());

        Network cellular = deliver(TRANSPORT_CELLULAR);
        server.enqueue(new MockResponse());
        // AUTO sends this URL over cellular even though its host is localhost, so the match is
        // made on the URL text, which here carries the name in its path.
        assertTrue(request("AUTO", "PUT", "/cellular-api.example/v1", List.of(1), 5).isResolved());
        assertEquals(1, shadowOf(cellular).boundSocketCount());
        // The one-element data list becomes a one-byte body.
        assertEquals(1, server.takeRequest().getBodySize());

        // Any other URL goes through the default client; a GET sends no body, an error status resolves.
        server.enqueue(new MockResponse().setResponseCode(500));
        PromiseImpl failed = request("AUTO", "GET", "/other", List.of(1, 2), 5);
        assertEquals(500, ((ReadableMap) failed.getValue()).getInt("status"));
        assertEquals(0, server.takeRequest().getBodySize());
        // The count stays at 1, so the other URL did not go through the cellular network.
        assertEquals(1, shadowOf(cellular).boundSocketCount());

        // The server holds the connection open and never answers, so only the timeout can end the
        // call.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        long start = System.currentTimeMillis();
        PromiseImpl timedOut = request("AUTO", "GET", "/slow", null, 1);
        assertEquals("error", timedOut.getCode());
        // A timeout of 1 rejects well within 5 s, so the argument is applied to the call.
        assertTrue(System.currentTimeMillis() - start < 5_000);

        // A connection that drops while the body is read rejects too.
        server.enqueue(new MockResponse().setBody("0123456789").setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        assertEquals("error", request("AUTO", "GET", "/dropped", null, 5).getCode());
    }

    /** The server's side of a WebSocket: what it receives, in order. */
    private static class Peer extends WebSocketListener {
        /**
         * OkHttp calls the listener on its own threads while the test polls on its own, hence a
         * blocking queue.
         */
        final BlockingQueue<Object> received = new LinkedBlockingQueue<>();

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            // These two frames become the second and third events the test expects, after the
            // open.
            webSocket.send("hello");
            webSocket.send(ByteString.of((byte) 0, (byte) 0xFF));
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            received.add(text);
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            received.add(bytes);
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            // Answering the close completes the handshake, so the client side reports the socket
            // as closed.
            webSocket.close(code, reason);
        }
    }

    private Object next(Peer peer) throws InterruptedException {
        // poll gives null after 10 s with nothing received, which then fails the comparison.
        return peer.received.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void webSocketsById() throws Exception {
        Network wifi = deliver(TRANSPORT_WIFI);
        Peer peer = new Peer();
        server.enqueue(new MockResponse().setHeader("Sec-WebSocket-Protocol", "chat").withWebSocketUpgrade(peer));
        String url = "ws://" + server.getHostName() + ":" + server.getPort() + "/live";

        // The arguments are URL, network type, protocols, options holding headers, and the socket
        // id. The id is passed as a double, as JS numbers are, and events report it as 3.
        ws("connect", url, "WIFI", List.of("chat"), Map.of("headers", Map.of("X-Token", "t1")), 3.0);
        assertEquals(List.of("websocketOpen {id=3, protocol=chat}",
                "websocketMessage {id=3, data=hello, type=text}",
                "websocketMessage {id=3, data=AP8=, type=binary}"), wsEvents(3));
        RecordedRequest upgrade = server.takeRequest();
        // The protocol and the custom header are both sent on the upgrade request.
        assertEquals("chat t1", upgrade.getHeader("Sec-WebSocket-Protocol") + " " + upgrade.getHeader("X-Token"));
        assertEquals(1, shadowOf(wifi).boundSocketCount());

        ws("send", "hi", 3.0);
        // The id comes last, after the base64 text "AQI=", which arrives at the peer as bytes 1
        // and 2.
        ws("sendBinary", "AQI=", 3.0);
        ws("ping", 3.0);
        assertEquals("hi", next(peer));
        assertEquals(ByteString.of((byte) 1, (byte) 2), next(peer));
        // OkHttp answers ping frames itself and never passes them to onMessage, so the module's
        // ping must reach the peer as an empty binary message.
        assertEquals(ByteString.EMPTY, next(peer));

        ws("close", 1000.0, "bye", 3.0);
        // After the three events above, the close is the fourth, at index 3.
        assertEquals("websocketClosed {id=3, code=1000, reason=bye}", wsEvents(4).get(3));
    }

    @Test
    public void webSocketFaultsReachJsAsEventsWithTheId() throws Exception {
        // No socket 9 exists. Each of these three calls fails without a connection and reports its
        // own id, in call order.
        ws("send", "lost", 9.0);
        ws("connect", "ws://localhost/", "DEFAULT", List.of(), Map.of(), 4.0);
        ws("connect", "ws://localhost/", "CELLULAR", List.of(), Map.of(), 5.0);
        List<String> events = wsEvents(3);
        assertEquals("websocketFailed {id=9, message=Unknown WebSocket id 9}", events.get(0));
        assertEquals("websocketFailed {id=4, message=Invalid networkType=DEFAULT}", events.get(1));
        assertTrue(events.get(2), events.get(2).startsWith("websocketFailed {id=5, message=Client for type not available"));

        // The peer ends socket 7: its close is answered and reported, and the id is gone.
        deliver(TRANSPORT_WIFI);
        server.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                // The server ends the socket as soon as it opens; the open for id 7 is event index
                // 3 and this close is index 4.
                webSocket.close(4000, "done");
            }
        }));
        // Null protocols and null options are accepted.
        ws("connect", "ws://" + server.getHostName() + ":" + server.getPort() + "/", "WIFI", null, null, 7.0);
        assertEquals("websocketClosed {id=7, code=4000, reason=done}", wsEvents(5).get(4));
        ws("ping", 7.0);
        // Once closed, id 7 is forgotten, so a ping to it fails as unknown.
        assertEquals("websocketFailed {id=7, message=Unknown WebSocket id 7}", wsEvents(6).get(5));

        // A socket that cannot connect fails with its id and is forgotten.
        server.shutdown();
        // The server is down, so this connect fails with id 6 attached.
        ws("connect", "ws://" + server.getHostName() + ":" + server.getPort() + "/", "WIFI", null, null, 6.0);
        // wsEvents is called twice here; each call polls again and both see the same seven events.
        assertTrue(wsEvents(7).get(6), wsEvents(7).get(6).startsWith("websocketFailed {id=6, message="));
        ws("send", "x", 6.0);
        assertEquals("websocketFailed {id=6, message=Unknown WebSocket id 6}", wsEvents(8).get(7));
    }
}
