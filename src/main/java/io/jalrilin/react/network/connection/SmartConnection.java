/*
 * Picks which OkHttp client or Android Network a request should use: the React Native default
 * client, or one bound to a Wi-Fi or cellular network. configure creates two listeners and
 * requests both transports from the ConnectivityManager; each listener fills in its client when
 * its network becomes available. The ready callback fires only once both listeners have reported
 * once. Every method but getClientFor with DEFAULT needs configure to have run, and unconfigure
 * releases the listeners so configure can run again.
 */
package io.jalrilin.react.network.connection;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.RouteInfo;
import android.os.Build;
import android.util.Log;

import com.facebook.react.modules.network.OkHttpClientProvider;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;

public class SmartConnection {

    private static final String ERROR_CONFIGURE = "SmartConnection not configured correctly, was SmartConnection.configure called ?";
    private static final String TAG = SmartConnection.class.getSimpleName();

    private ConnectivityManager connectivityManager;
    /**
     * Comes from React Native's shared provider and is used for DEFAULT requests and AUTO urls
     * that match neither rule.
     */
    private OkHttpClient defaultClient;

    /**
     * Set at the start of configure and cleared by unconfigure; guards against registering the
     * listeners twice.
     */
    private boolean configured = false;
    private SmartConnectionNetworkListener wifiListener;
    private SmartConnectionNetworkListener cellularListener;

    public SmartConnection(final ConnectivityManager connectivityManager) {
        this.connectivityManager = connectivityManager;
        this.defaultClient = OkHttpClientProvider.getOkHttpClient();
    }

    /**
     * Throws if the listeners are missing, so it must only be called after configure has assigned
     * both.
     */
    private boolean areAllListenersReady() {
        if (wifiListener == null || cellularListener == null) {
            Log.e(TAG, ERROR_CONFIGURE);
            throw new RuntimeException(ERROR_CONFIGURE);
        } else {
            return wifiListener.isCallbackComplete() && cellularListener.isCallbackComplete();
        }
    }

    private Optional<OkHttpClient> getNetworkClientForUrl(final String url) {
        if (isWifiUrl(url)) {
            Log.i(TAG, "use wifi client");
            return wifiListener.getOkHttpClient();
        } else if (isCellularUrl(url)) {
            Log.i(TAG, "use mobile client");
            return cellularListener.getOkHttpClient();
        } else {
            Log.i(TAG, "use default client");
            return Optional.ofNullable(defaultClient);
        }
    }

    private static final SmartConnectionReady EMPTY_CALLBACK = status -> {};

    // registers the wifi and cellular listeners.
    public void configure(final SmartConnectionReady ready) {
        Log.i(TAG, "configure");
        // A repeat call reports "Already configured" at once and creates no new listeners.
        if (configured) {
            ready.ready("Already configured");
            return;
        }
        configured = true;
        // start listeners.
        this.wifiListener = new SmartConnectionNetworkListener(NetworkCapabilities.TRANSPORT_WIFI, listener -> {
            Log.i(TAG, "Ready wifi");
            if (areAllListenersReady()) {
                ready.ready("ready");
            }
        });
        this.cellularListener = new SmartConnectionNetworkListener(NetworkCapabilities.TRANSPORT_CELLULAR, listener -> {
            Log.i(TAG, "Ready cellular");
            if (areAllListenersReady()) {
                ready.ready("ready");
            }
        });
        // setup network callbacks
        Log.i(TAG, "Starting connection manager");
        final NetworkInfo active = connectivityManager.getActiveNetworkInfo();
        // A missing active network is only logged, and both transports are still requested.
        if (active == null) {
            Log.e(TAG, "Error active network is null");
        }
        // requestNetwork asks the system for a network with this transport, and the system then
        // drives the listener's callbacks as that network appears, changes or is lost.
        connectivityManager.requestNetwork(new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build(), this.wifiListener);
        connectivityManager.requestNetwork(new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR).build(), this.cellularListener);
    }

    /**
     * Get client for api call.
     */
    public Optional<OkHttpClient> getClientFor(final NetworkType wantedNetwork, final String url) {
        // DEFAULT is answered before the configured check, so it works even before configure.
        if (wantedNetwork.equals(NetworkType.DEFAULT)) {
            return Optional.ofNullable(defaultClient);
        } else if (!configured) {
            Log.e(TAG, "Not configured");
            return Optional.empty();
        } else if (wantedNetwork.equals(NetworkType.AUTO)) {
            // picks the client from the url
            return getNetworkClientForUrl(url);
        } else if (wantedNetwork.equals(NetworkType.WIFI)) {
            // Empty while no Wi-Fi network is available, since the listener clears its client on
            // loss.
            return wifiListener.getOkHttpClient();
        } else if (wantedNetwork.equals(NetworkType.CELLULAR)) {
            return cellularListener.getOkHttpClient();
        } else {
            throw new RuntimeException("Invalid networkType=" + wantedNetwork);
        }
    }

    /**
     * Get network for api call.
     */
    public Optional<Network> getNetworkFor(final NetworkType wantedNetwork, final String url) {
        // Only WIFI and CELLULAR are accepted; DEFAULT and AUTO reach the exception below.
        if (!configured) {
            Log.e(TAG, "Not configured");
            return Optional.empty();
        } else if (wantedNetwork.equals(NetworkType.WIFI)) {
            return wifiListener.getNetworkHandle();
        } else if (wantedNetwork.equals(NetworkType.CELLULAR)) {
            return cellularListener.getNetworkHandle();
        } else {
            throw new RuntimeException("Invalid networkType=" + wantedNetwork);
        }
    }

    // get the network associated with an ip
    public Optional<Network> getNetworkForIp(final String ip, final String netmask) {
        // get inet address from ip
        InetAddress address = null;
        try {
            // With an unresolvable ip, address stays null, so only the DHCP comparison can match.
            address = InetAddress.getByName(ip);
        } catch (final UnknownHostException uhe) {
        }
        // look through all networks
        final Network[] networks = connectivityManager.getAllNetworks();
        for (final Network target : networks) {
            final LinkProperties properties = connectivityManager.getLinkProperties(target);
            if (properties != null) {
                // The DHCP server address can only be read from API level 30 (R) onward.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // get dhcp first
                    final Inet4Address dhcpAddress = properties.getDhcpServerAddress();
                    if (dhcpAddress != null) {
                        // Matches when the ip given is the network's DHCP server, compared as a
                        // host address string.
                        if (dhcpAddress.getHostAddress().equals(ip)) {
                            // found it
                            return Optional.of(target);
                        }
                    }
                }
                // no dhcp address, look at routes.
                if (address != null) {
                    final List<RouteInfo> routes = properties.getRoutes();
                    if (routes != null) {
                        for (final RouteInfo routeInfo: routes) {
                            // Default routes match every address, so they are skipped; only a
                            // specific route containing the ip selects the network.
                            if (!routeInfo.isDefaultRoute() && routeInfo.matches(address)) {
                                // the netmask param is not checked.
                                return Optional.of(target);
                            }
                        }
                    }
                }
            }
        }
        return Optional.empty();
    }

    public boolean isCellularUrl(final String url) {
        // The substring may appear anywhere in the url, not only in the host.
        if (url.contains("cellular-api.example/")) {
            return true;
        }
        return false;
    }

    public boolean isWifiUrl(final String url) {
        if (url.contains("http://10.")) {
            return true;
        }
        if (url.contains("https://10.")) {
            return true;
        }
        return false;
    }

    /**
     * Reads both listeners directly, so configure must have run first; "U" stays for a transport
     * with no current network.
     */
    public Map<String, Object> status() {
        final AtomicReference<String> wifi = new AtomicReference<>("U");
        final AtomicReference<String> cellular = new AtomicReference<>("U");
        wifiListener.getNetworkHandle().ifPresent(
                (network) -> {
                    final NetworkInfo info = connectivityManager.getNetworkInfo(network);
                    wifi.set(info.getDetailedState().name());
                }
        );
        cellularListener.getNetworkHandle().ifPresent(
                (network) -> {
                    final NetworkInfo info = connectivityManager.getNetworkInfo(network);
                    cellular.set(info.getDetailedState().name());
                }
        );
        final Map<String, Object> result = new HashMap<>();
        result.put("TRANSPORT_WIFI", wifi.get() + " - " + wifiListener.getDetails());
        result.put("TRANSPORT_CELLULAR", cellular.get() + " - " + cellularListener.getDetails());
        return result;
    }

    // disconnect
    public void unconfigure(final SmartConnectionReady ready) {
        Log.i(TAG, "unconfigure");
        // The listeners are unregistered before being dropped, so the system stops calling them.
        connectivityManager.unregisterNetworkCallback(wifiListener);
        connectivityManager.unregisterNetworkCallback(cellularListener);
        wifiListener = null;
        cellularListener = null;
        configured = false;
        // Reports "ok" once the state is reset, and configure may then run again.
        ready.ready("ok");
    }
}
