/*
 * Settles a Promise from a single broadcast. On the first intent it receives, the receiver
 * unregisters itself. It resolves the promise with null if the action is the WiFi
 * network-suggestion post-connection action, and rejects it otherwise.
 */
package com.reactlibrary.rnwifi.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.facebook.react.bridge.Promise;

/**
 * Receiver for listening android WiFi BroadcastIntent and capturing result of connection with WiFi SSID.
 */
public class WifiSuggestResultReceiver extends BroadcastReceiver {

    private final Promise promise;
    private final WifiManager wifiManager;

    public WifiSuggestResultReceiver(WifiManager wifiManager, Promise promise) {
        this.promise = promise;
        this.wifiManager = wifiManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Unregistering first makes the receiver handle only one intent, so it settles the promise
        // at most once.
        context.unregisterReceiver(this);
        if (!intent.getAction().equals(WifiManager.ACTION_WIFI_NETWORK_SUGGESTION_POST_CONNECTION)){
            this.promise.reject("exception", "Unable to connect to SSID");
        } else {
            this.promise.resolve(null);
        }
    }
}
