/*
 * Exposes an HTTP stack to JavaScript as the RNOrcaNetworkStack native module. On initialize it
 * configures the shared SmartConnectionHolder from the app context, and networkStatus and
 * sendRequest later read that holder through get(). sendRequest checks the preferred network type,
 * builds an OkHttp request, gets a client for that type and URL from the holder, and settles the
 * JavaScript promise asynchronously.
 */
package io.jalrilin.react.network;

import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;

import io.jalrilin.react.network.connection.NetworkType;
import io.jalrilin.react.network.connection.OrcaHttpCallback;
import io.jalrilin.react.network.connection.SmartConnectionHolder;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

@ReactModule(hasConstants = true, name = RNOrcaNetworkStackModule.NAME)
public class RNOrcaNetworkStackModule extends ReactContextBaseJavaModule {
    static final String NAME = "RNOrcaNetworkStack";
    private final static String TAG = "RNOrcaNetworkStackModule";
    private final ReactApplicationContext reactContext;

    public RNOrcaNetworkStackModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Map<String, Object> getConstants() {
        return Collections.emptyMap();
    }

    @Override
    public void initialize() {
        Log.i(RNOrcaNetworkStackModule.TAG, "RNOrcaNetworkStackModule initialize");
        SmartConnectionHolder.configureOnce(reactContext);
    }

    @ReactMethod
    public void networkStatus(Promise promise) {
        promise.resolve(Arguments.makeNativeMap(SmartConnectionHolder.get().status()));
    }

    @ReactMethod
    public void init(Promise promise) {
        // Resolves at once with a fixed message and touches no state; cleanup behaves the same
        // way.
        promise.resolve("ok: this does nothing now, deprecated");
    }

    @ReactMethod
    public void cleanup(Promise promise) {
        promise.resolve("ok: this does nothing now, deprecated");
    }

    @ReactMethod
    public void sendRequest(final String prefer, final String method, final String requestUrl, final ReadableMap headers, final ReadableArray data, final String mimetype, int timeoutSeconds, Promise promise) {
        // headers and body are left out of the log, they may carry credentials
        Log.i("sendRequest", String.format("prefer=%s method=%s url=%s", prefer, method, requestUrl));
        // The check runs before valueOf, so an unknown preference is rejected with the
        // "validation" code instead of reaching valueOf.
        if (!NetworkType.isValid(prefer)) {
            promise.reject("validation", "Invalid networkType=" + prefer);
            return;
        }

        NetworkType networkType = NetworkType.valueOf(prefer);
        try {
            // The method is upper-cased for both the body choice and the builder, so "post" and
            // "POST" behave alike. A null method throws here, and the catch rejects the promise.
            RequestBody body = ReactNativeTypesUtil.createBody(method.toUpperCase(), data, mimetype);
            Request request = new Request.Builder()
                    .method(method.toUpperCase(), body)
                    .url(requestUrl)
                    .headers(ReactNativeTypesUtil.mapToHeaders(headers))
                    .build();
            Log.d("sendRequest", String.format("build client networkType=%s request=%s body=%s", networkType, request.toString(), request.body()));

            // If no client exists for this type and URL, an exception is thrown, and the catch
            // turns it into a rejected promise.
            OkHttpClient client = SmartConnectionHolder.get()
                    .getClientFor(networkType, requestUrl)
                    .orElseThrow(() -> new RuntimeException("Client for type not available networkType=" + networkType + " url=" + requestUrl));

            // newBuilder makes a client that shares the original's connection pool and dispatcher,
            // so these per-call timeouts leave the shared client unchanged. The same
            // timeoutSeconds limits connect, read and write, and in OkHttp 0 means no timeout.
            // enqueue returns at once, and the callback settles the promise later.
            client.newBuilder()
                    .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    .build()
                    .newCall(request)
                    .enqueue(OrcaHttpCallback.of(promise));

        } catch (Throwable e) {
            Log.e("sendRequest", "Send request", e);
            // Any failure while building the request or getting the client rejects with code
            // "Error:" and the exception's message.
            promise.reject("Error:", e.getMessage(), e);
        }

    }
}
