package io.jalrilin.react.network.connection;

import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.util.Log;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;

/**
 * Hold the network to use.
 */
public class SmartConnectionNetworkListener extends ConnectivityManager.NetworkCallback {

    // tag for logs.
    private static final String TAG = SmartConnectionNetworkListener.class.getSimpleName();

    // what type to listen to
    private final int capabilities;
    // called only once.
    private SmartConnectionListenerReady readyCallback;

    /**
     * Ref to actual network.
     */
    private Network networkHandle;
    /**
     * Http client for the network.
     */
    private OkHttpClient okHttpClient;

    // data for status in UI.
    private AtomicReference<String> latestStatus = new AtomicReference<>("U");
    /**
     * These stay empty until the first link properties update.
     */
    private AtomicReference<String> interfaceName = new AtomicReference<>("");
    private AtomicReference<String> interfaceAddress = new AtomicReference<>("");
    // mark that ready has been called
    private boolean callbackComplete = false;

    /**
     * readyCallback may be null; onReadyOnce then only sets the flag.
     */
    SmartConnectionNetworkListener(final int wantedCapabilities, final SmartConnectionListenerReady readyCallback) {
        this.capabilities = wantedCapabilities;
        this.readyCallback = readyCallback;
    }

    /**
     * Runs readyCallback at most once, on the first of available, losing, lost or unavailable.
     * Later network changes do not notify again.
     */
    private void onReadyOnce() {
        if (callbackComplete) {
            return;
        }
        callbackComplete = true;
        if (readyCallback != null) {
            readyCallback.ready(this);
        }
    }

    // status about the network
    String getDetails() {
        return String.format("%s/%s [%s]", interfaceName.get(), interfaceAddress.get(), latestStatus.get());
    }

    // get the current handle
    Optional<Network> getNetworkHandle() {
        return Optional.ofNullable(networkHandle);
    }

    // get the http client
    Optional<OkHttpClient> getOkHttpClient() {
        return Optional.ofNullable(okHttpClient);
    }

    public int getWantedCapabilities() {
        return capabilities;
    }

    boolean isCallbackComplete() {
        return callbackComplete;
    }

    @Override
    public void onAvailable(final Network network) {
        latestStatus.set("AVAILABLE");
        Log.d(TAG, "onAvailable " + network);
        try {
            networkHandle = network;
            // The socket factory binds this client's sockets to this network, so its traffic uses
            // this transport whatever the default network is.
            okHttpClient = new OkHttpClient.Builder().socketFactory(network.getSocketFactory()).build();
        } catch (final NullPointerException npe) {
            Log.e("error", "error", npe);
            npe.printStackTrace();
        }
        // Ready fires after the client is built above, so a caller acting on it at once gets it.
        onReadyOnce(); // call ready, since we might not reach onCapabilitiesChanged and onLinkPropertiesChanged.
    }

    @Override
    public void onCapabilitiesChanged(final Network network, final NetworkCapabilities networkCapabilities) {
        Log.d(TAG, "onCapabilitiesChanged " + network + " " + networkCapabilities);
    }

    @Override
    public void onLinkPropertiesChanged(final Network network, final LinkProperties linkProperties) {
        Log.d(TAG, "onLinkPropertiesChanged " + network + " " + linkProperties);
        interfaceName.set(linkProperties.getInterfaceName());
        if (linkProperties.getLinkAddresses().size() > 0) {
            final StringBuilder addresses = new StringBuilder();
            for (final LinkAddress address: linkProperties.getLinkAddresses()) {
                addresses.append("," + address.toString());
            }
            interfaceAddress.set(addresses.toString().substring(1));
        }
    }

    @Override
    public void onLosing(final Network network, final int maxMsToLive) {
        onReadyOnce();
        Log.d(TAG, "onLosing " + network);
    }

    @Override
    public void onLost(final Network network) {
        onReadyOnce();
        latestStatus.set("LOST");
        Log.e(TAG, "onLost " + network);
        this.networkHandle = null;
        // getNetworkHandle and getOkHttpClient return empty from here until onAvailable runs again.
        this.okHttpClient = null;
    }

    @Override
    public void onUnavailable() {
        onReadyOnce();
        latestStatus.set("UNAVAILABLE");
        Log.d(TAG, "onUnavailable ");
    }

}
