/*
 * Tests SmartConnection directly against Robolectric's ConnectivityManager shadow. A client for a
 * network type exists only after configure has registered listeners and the listener for that
 * transport has been told its network is available; losing the network takes the client away
 * again. AUTO picks a client from the URL but has no single network. getNetworkForIp looks at each
 * network's link properties, matching a DHCP server address first and then a specific route, and
 * leaves the default route out.
 */
package io.jalrilin.react.network.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.IpPrefix;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.RouteInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules SmartConnection picks clients and networks by. */
@RunWith(RobolectricTestRunner.class)
public class SmartConnectionTest {
    private final ConnectivityManager connectivity =
            RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
    /**
     * The shadow's networks; index 0 is used as Wi-Fi and index 1 as cellular throughout.
     */
    private final Network[] networks = connectivity.getAllNetworks();

    @Test
    public void clientAndNetworkFollowTheListenersOnceConfigured() {
        SmartConnection connection = new SmartConnection(connectivity);
        // Before configure there is no client and no network, whatever the type or URL.
        assertFalse(connection.getClientFor(NetworkType.WIFI, "http://10.0.0.1/").isPresent());
        assertFalse(connection.getNetworkFor(NetworkType.WIFI, "").isPresent());

        List<String> statuses = new ArrayList<>();
        // On ready, both networks' clients can be had at once.
        connection.configure(status -> statuses.add(status + " " + (connection.getClientFor(NetworkType.WIFI, "").isPresent()
                && connection.getClientFor(NetworkType.CELLULAR, "").isPresent())));
        SmartConnectionNetworkListener cellular = null;
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            SmartConnectionNetworkListener listener = (SmartConnectionNetworkListener) callback;
            boolean wifi = listener.getWantedCapabilities() == NetworkCapabilities.TRANSPORT_WIFI;
            // Each listener is told of the network for the transport it asked for, and the
            // cellular one is kept for the loss below.
            listener.onAvailable(wifi ? networks[0] : networks[1]);
            if (!wifi) cellular = listener;
        }
        // A second configure does not set things up again; it only reports "Already configured".
        connection.configure(statuses::add);
        assertEquals(List.of("ready true", "Already configured"), statuses);

        // AUTO sends addresses in 10.x over Wi-Fi.
        assertSame(connection.getClientFor(NetworkType.WIFI, "").get(),
                connection.getClientFor(NetworkType.AUTO, "https://10.1.2.3/data").get());
        assertEquals(Optional.of(networks[1]), connection.getNetworkFor(NetworkType.CELLULAR, ""));
        // AUTO names no single network, so asking for its network throws.
        assertThrows(RuntimeException.class, () -> connection.getNetworkFor(NetworkType.AUTO, ""));

        cellular.onLost(networks[1]);
        // The lost network's client goes away with it.
        assertFalse(connection.getClientFor(NetworkType.CELLULAR, "").isPresent());
        connection.unconfigure(statuses::add);
        // unconfigure unregisters every listener configure registered.
        assertEquals(0, shadowOf(connectivity).getNetworkCallbacks().size());
    }

    @Test
    public void networkForIpByDhcpServerThenByRoute() throws Exception {
        LinkProperties dhcp = new LinkProperties();
        dhcp.setDhcpServerAddress((Inet4Address) InetAddress.getByName("192.168.7.1"));
        shadowOf(connectivity).setLinkProperties(networks[0], dhcp);
        LinkProperties routed = new LinkProperties();
        routed.addRoute(new RouteInfo(new IpPrefix("172.20.0.0/16"), null, null, RouteInfo.RTN_UNICAST));
        routed.addRoute(new RouteInfo(new IpPrefix("0.0.0.0/0"), null, null, RouteInfo.RTN_UNICAST));
        shadowOf(connectivity).setLinkProperties(networks[1], routed);
        // Built without configure: the IP lookup reads link properties straight from the
        // ConnectivityManager.
        SmartConnection connection = new SmartConnection(connectivity);

        // The address is exactly network 0's DHCP server.
        assertEquals(Optional.of(networks[0]), connection.getNetworkForIp("192.168.7.1", ""));
        assertEquals(Optional.of(networks[1]), connection.getNetworkForIp("172.20.3.4", ""));
        // A default route matches everything and is not taken.
        assertEquals(Optional.empty(), connection.getNetworkForIp("192.168.8.1", ""));
    }
}
