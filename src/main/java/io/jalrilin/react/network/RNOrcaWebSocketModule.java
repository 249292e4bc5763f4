/*
 * Opens and drives WebSockets for JavaScript, keyed by an integer id that JavaScript chooses.
 * connect resolves the network type, gets an OkHttpClient for it, builds the request and stores
 * the socket. send, sendBinary, ping and close look the socket up by id. One SocketListener per
 * socket turns OkHttp callbacks, which run on OkHttp's threads, into events and removes its own
 * map entry once the socket ends. Every error path, including an unknown id, is reported through
 * the same websocketFailed event instead of being thrown.
 */
package io.jalrilin.react.network;

import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import io.jalrilin.react.network.connection.NetworkType;
import io.jalrilin.react.network.connection.SmartConnectionHolder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * WebSockets by id, each opened through the client that SmartConnectionHolder gives for the
 * requested network type. Everything that happens to a socket reaches JavaScript as an event that
 * carries its id: websocketOpen, websocketMessage, websocketClosed and websocketFailed.
 */
@ReactModule(name = RNOrcaWebSocketModule.NAME)
public class RNOrcaWebSocketModule extends RNOrcaWebSocketModuleSpec {
    /**
     * Used both by the annotation and by getName, so the two names always match.
     */
    static final String NAME = "RNOrcaWebSocketModule";
    private final static String TAG = "RNOrcaWebSocketModule";
    private final ReactApplicationContext reactContext;
    // open sockets by the id JavaScript gave them; removed once closed or failed.
    private final Map<Integer, WebSocket> sockets = new ConcurrentHashMap<>();

    public RNOrcaWebSocketModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    @ReactMethod
    public void addListener(String eventName) {
        // Events are always emitted; JavaScript keeps its own listener count.
    }

    @Override
    @ReactMethod
    public void removeListeners(double count) {
    }

    @Override
    @ReactMethod
    public void connect(final String url, final String socketNetworkType, final ReadableArray protocols, final ReadableMap options, final double socketID) {
        // JavaScript numbers arrive as double. The cast truncates, so 3.0 becomes key 3, and every
        // other method casts its id the same way to find the socket.
        final int id = (int) socketID;
        Log.i(TAG, String.format("connect id=%d networkType=%s url=%s", id, socketNetworkType, url));
        // Checked first because valueOf below throws on a name that is not a constant.
        if (socketNetworkType == null || !NetworkType.isValid(socketNetworkType)) {
            notifyFailed(id, "Invalid networkType=" + socketNetworkType);
            return;
        }
        final NetworkType networkType = NetworkType.valueOf(socketNetworkType);
        try {
            // getClientFor returns an Optional. An empty one becomes a RuntimeException, which the
            // catch below reports as websocketFailed with that message.
            final OkHttpClient client = SmartConnectionHolder.get()
                    .getClientFor(networkType, url)
                    .orElseThrow(() -> new RuntimeException("Client for type not available networkType=" + networkType + " url=" + url));

            final Request.Builder builder = new Request.Builder().url(url);
            // headers() replaces whatever the builder already holds, so it runs before the
            // protocol header is added below; in the other order that header would be dropped.
            if (options != null && options.hasKey("headers")) {
                builder.headers(ReactNativeTypesUtil.mapToHeaders(options.getMap("headers")));
            }
            // The protocols are joined into one header with commas: ["chat", "json"] becomes
            // "chat,json". A null or empty array sends no header.
            if (protocols != null && protocols.size() > 0) {
                final StringBuilder joined = new StringBuilder();
                for (int index = 0; index < protocols.size(); index++) {
                    joined.append(index == 0 ? "" : ",").append(protocols.getString(index));
                }
                builder.header("Sec-WebSocket-Protocol", joined.toString());
            }
            final SocketListener listener = new SocketListener(id);
            // newWebSocket starts connecting in the background, so this listener's callbacks can
            // run before the put below.
            final WebSocket socket = client.newWebSocket(builder.build(), listener);
            // If onClosed or onFailure already ran, their remove found nothing, and this put would
            // store a finished socket. The done check below takes it out again.
            sockets.put(id, socket);
            // A socket that failed before it was stored is not kept.
            if (listener.done) {
                sockets.remove(id, socket);
            }
        } catch (Throwable e) {
            Log.e(TAG, "connect", e);
            notifyFailed(id, e.getMessage());
        }
    }

    @Override
    @ReactMethod
    public void send(final String message, final double id) {
        final WebSocket socket = socketFor(id);
        if (socket != null) {
            socket.send(message);
        }
    }

    @Override
    @ReactMethod
    public void sendBinary(final String base64String, final double id) {
        final WebSocket socket = socketFor(id);
        if (socket == null) {
            return;
        }
        // decodeBase64 returns null for text that is not base64. That is reported under this id
        // while the socket stays open.
        final ByteString bytes = ByteString.decodeBase64(base64String);
        if (bytes == null) {
            notifyFailed((int) id, "Invalid base64 data");
            return;
        }
        socket.send(bytes);
    }

    @Override
    @ReactMethod
    public void ping(final double id) {
        final WebSocket socket = socketFor(id);
        if (socket != null) {
            // OkHttp's WebSocket has no ping call; an empty binary message keeps the link alive.
            socket.send(ByteString.EMPTY);
        }
    }

    @Override
    @ReactMethod
    public void close(final double code, final String reason, final double id) {
        final WebSocket socket = socketFor(id);
        if (socket == null) {
            return;
        }
        try {
            // websocketClosed follows once the peer has answered.
            socket.close((int) code, reason);
        } catch (IllegalArgumentException e) {
            // OkHttp refuses reserved codes and over-long reasons.
            notifyFailed((int) id, e.getMessage());
        }
    }

    /**
     * Returns null for an id with no open socket, after reporting it to JavaScript.
     */
    private WebSocket socketFor(final double id) {
        // An id with no entry here is either unknown, already closed or failed, or still
        // connecting but failed before it was stored.
        final WebSocket socket = sockets.get((int) id);
        if (socket == null) {
            notifyFailed((int) id, "Unknown WebSocket id " + (int) id);
        }
        return socket;
    }

    /**
     * message may be null, as when a Throwable has no message, and the event then carries null.
     */
    private void notifyFailed(final int id, final String message) {
        final WritableMap params = Arguments.createMap();
        params.putInt("id", id);
        params.putString("message", message);
        sendEvent("websocketFailed", params);
    }

    /**
     * All sockets share these event names, so JavaScript tells them apart by the id field in each
     * map.
     */
    private void sendEvent(final String eventName, final WritableMap params) {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
    }

    /**
     * Holds the socket's id so that callbacks from OkHttp's threads can tag every event and remove
     * only their own map entry.
     */
    private class SocketListener extends WebSocketListener {
        private final int id;
        // set once the socket has closed or failed
        private volatile boolean done = false;

        SocketListener(final int id) {
            this.id = id;
        }

        @Override
        public void onOpen(final WebSocket webSocket, final Response response) {
            final WritableMap params = Arguments.createMap();
            params.putInt("id", id);
            // the sub-protocol the server chose, empty when none
            params.putString("protocol", response.header("Sec-WebSocket-Protocol", ""));
            sendEvent("websocketOpen", params);
        }

        @Override
        public void onMessage(final WebSocket webSocket, final String text) {
            final WritableMap params = Arguments.createMap();
            params.putInt("id", id);
            params.putString("data", text);
            params.putString("type", "text");
            sendEvent("websocketMessage", params);
        }

        @Override
        public void onMessage(final WebSocket webSocket, final ByteString bytes) {
            // binary data goes to JavaScript as base64, the form sendBinary takes
            final WritableMap params = Arguments.createMap();
            params.putInt("id", id);
            params.putString("data", bytes.base64());
            params.putString("type", "binary");
            sendEvent("websocketMessage", params);
        }

        @Override
        public void onClosing(final WebSocket webSocket, final int code, final String reason) {
            // Answers the peer's close so that OkHttp finishes the handshake and calls onClosed.
            webSocket.close(1000, null);
        }

        @Override
        public void onClosed(final WebSocket webSocket, final int code, final String reason) {
            // done is set before the remove. If connect's put lands between the two, its done
            // check already sees true and removes the entry.
            done = true;
            // The two-argument remove drops the entry only while it still maps to this socket, so
            // a newer socket stored under the same id stays.
            sockets.remove(id, webSocket);
            final WritableMap params = Arguments.createMap();
            params.putInt("id", id);
            params.putInt("code", code);
            params.putString("reason", reason);
            sendEvent("websocketClosed", params);
        }

        @Override
        public void onFailure(final WebSocket webSocket, final Throwable t, final Response response) {
            Log.e(TAG, "socket " + id + " failed", t);
            done = true;
            // Same removal as in onClosed. A failure ends the socket without onClosed, so this is
            // its only cleanup.
            sockets.remove(id, webSocket);
            notifyFailed(id, t.getMessage());
        }
    }
}
