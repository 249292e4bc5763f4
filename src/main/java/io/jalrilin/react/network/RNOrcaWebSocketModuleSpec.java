/*
 * Declares the WebSocket contract that JavaScript calls and a concrete module must implement:
 * connecting, sending text or base64 binary, pinging, closing sockets, and keeping track of event
 * listeners.
 */
package io.jalrilin.react.network;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReactModuleWithSpec;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

public abstract class RNOrcaWebSocketModuleSpec extends ReactContextBaseJavaModule implements ReactModuleWithSpec, TurboModule {
  public RNOrcaWebSocketModuleSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @ReactMethod
  public abstract void addListener(String eventName);

  /**
   * Ids, close codes and listener counts arrive from JavaScript as double, so implementations must
   * convert them before using them as integers.
   */
  @ReactMethod
  public abstract void removeListeners(double count);

  @ReactMethod
  public abstract void close(double code, String reason, double id);

  @ReactMethod
  public abstract void send(String message, double id);

  @ReactMethod
  public abstract void sendBinary(String base64String, double id);

  @ReactMethod
  public abstract void ping(double id);

  /**
   * connect is the only method here declared to throw Throwable.
   */
  @ReactMethod
  public abstract void connect(String url, String socketNetworkType, ReadableArray protocols, ReadableMap options, double socketID) throws Throwable;
}
