/*
 * Serves as the OkHttp callback that settles one React Native promise per call. On failure it logs
 * and rejects with code "error". On success it builds a map holding the request url and method, a
 * summary string, the status, the flattened headers and the body as an array of byte values, then
 * resolves with it.
 */
package io.jalrilin.react.network.connection;

import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import io.jalrilin.react.network.ReactNativeTypesUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class OrcaHttpCallback implements Callback {

    private Promise promise;

    private OrcaHttpCallback(Promise promise) {
        this.promise = promise;
    }

    public static OrcaHttpCallback of(Promise promise) {
        return new OrcaHttpCallback(promise);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.e("sendRequest", "Error:" + call.toString(), e);
        // The promise is settled here only once; onResponse also routes its body-read failure
        // through this method.
        promise.reject("error", e);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        Log.i("sendRequest", "Status: " + response.code());
        final Request req = response.request();
        final WritableMap result = new WritableNativeMap();
        final WritableMap request = new WritableNativeMap();
        request.putString("url", req.url().toString());
        request.putString("method", req.method());
        result.putMap("request", request);
        result.putString("return", "Reply for " + req.method() + " " + req.url());
        result.putInt("status", response.code());
        result.putMap("headers", ReactNativeTypesUtil.headersToMap(response.headers()));
        if (response.body() != null) {
            try {
                // Reads the whole body into memory before it is converted into a bridge array.
                result.putArray("body", ReactNativeTypesUtil.bytesToRnArray(response.body().bytes()));
            } catch (IOException e) {
                // OkHttp does not pass a failure thrown from onResponse on to onFailure.
                onFailure(call, e);
                // Returning keeps the already rejected promise from also being resolved below.
                return;
            }
        }
        Log.i("sendRequest", "Send request " + req.method() + " " + req.url());
        // Closed only after the body bytes have been copied into the result map.
        response.close();

        // built but never sent
        final WritableMap test = new WritableNativeMap();
        test.putString("ok", "ok");
        test.putInt("status", response.code());

        promise.resolve(result);
    }
}
