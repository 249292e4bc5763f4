/*
 * Exercises WifiSuggestResultReceiver with real broadcasts under Robolectric, reading the outcome
 * from its PromiseImpl and from the shadow application's receiver registry. Each test registers
 * the receiver itself and broadcasts one action. It then checks the promise state and that the
 * receiver removed its own registration.
 */
package com.reactlibrary.rnwifi.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Looper;
import com.facebook.react.bridge.PromiseImpl;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The receiver settles its promise on the first broadcast and unregisters itself. */
@RunWith(RobolectricTestRunner.class)
public class WifiSuggestResultReceiverTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private final PromiseImpl promise = new PromiseImpl();
  /**
   * The receiver holds the WifiManager and the promise it settles.
   */
  private final WifiSuggestResultReceiver receiver =
      new WifiSuggestResultReceiver((WifiManager) app.getSystemService(Context.WIFI_SERVICE), promise);

  private void broadcast(String action) {
    // Delivery is queued on the main looper, so idling it runs onReceive before the assertions.
    app.sendBroadcast(new Intent(action));
    shadowOf(Looper.getMainLooper()).idle();
  }

  private boolean registered() {
    // Matches by identity, so any remaining registration of this receiver counts.
    return shadowOf(app).getRegisteredReceivers().stream().anyMatch(w -> w.broadcastReceiver == receiver);
  }

  @Test
  public void postConnectionBroadcastResolvesAndUnregisters() {
    app.registerReceiver(receiver,
        new IntentFilter(WifiManager.ACTION_WIFI_NETWORK_SUGGESTION_POST_CONNECTION));
    broadcast(WifiManager.ACTION_WIFI_NETWORK_SUGGESTION_POST_CONNECTION);
    assertTrue(promise.isResolved());
    // The promise resolves with null rather than a value.
    assertNull(promise.getValue());
    assertFalse(registered());
  }

  @Test
  public void anyOtherActionRejects() {
    IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
    // The filter takes both actions so that the other broadcast reaches the receiver at all.
    filter.addAction(WifiManager.ACTION_WIFI_NETWORK_SUGGESTION_POST_CONNECTION);
    app.registerReceiver(receiver, filter);
    broadcast(WifiManager.NETWORK_STATE_CHANGED_ACTION);
    assertTrue(promise.isRejected());
    assertEquals("exception", promise.getCode());
    assertEquals("Unable to connect to SSID", promise.getMessage());
    // The receiver unregisters on rejection as well.
    assertFalse(registered());
  }
}
