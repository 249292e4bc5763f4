/*
 * Exposes a native routing library to React Native JavaScript as the module "Ar". Each
 * @ReactMethod forwards its arguments to a matching static native method and settles the given
 * Promise with the native result. Every wrapper except multiply catches an Exception and rejects
 * the promise with the exception's message. multiply and the two router init wrappers run on the
 * thread that calls them. The route and shortest-path wrappers each start a new thread per call.
 */
package com.dorverel;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;

@ReactModule(name = ArModule.NAME)
public class ArModule extends ReactContextBaseJavaModule {
  /**
   * Name under which JavaScript reaches this module; both getName and the ReactModule annotation
   * use it.
   */
  public static final String NAME = "Ar";

  public ArModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @NonNull
  public String getName() {
    return NAME;
  }


  /**
   * These native methods are implemented in the library loaded by the static block at the end of
   * the class, and each wrapper below calls exactly one of them.
   */
  public static native int nativeMultiply(int a, int b);

  public static native boolean nativeRouterInit();

  public static native boolean nativeRouterInitFromConfigPath(String config);

  public static native String nativeRouterRoute(String request);

  public static native boolean nativeShortestPathFinderInit(String polygon);

  public static native boolean nativeShortestPathFinderIsPointInPolygon(double lat, double lon);

  public static native String nativeShortestPathFinderGetShortestPath(double startLat, double startLon, double destLat, double destLon);

  // Example method
  @ReactMethod
  public void multiply(int a, int b, Promise promise) {
    // Unlike the other wrappers, there is no try/catch here, so an exception from the native call
    // is not turned into a rejection.
    promise.resolve(nativeMultiply(a, b));
  }

  @ReactMethod
  public void routerInit(Promise promise) {
    try {
      // The boolean result from native code reaches JavaScript unchanged.
      promise.resolve(nativeRouterInit());
    } catch (Exception e) {
      promise.reject(e.getMessage());
    }
  }

  @ReactMethod
  public void routerInitFromConfigPath(String config, Promise promise) {
    try {
      promise.resolve(nativeRouterInitFromConfigPath(config));
    } catch (Exception e) {
      promise.reject(e.getMessage());
    }
  }

  @ReactMethod
  public void routerRoute(String request, Promise promise) {
    // A new thread per call returns control to the caller right away, and the promise is settled
    // later from that thread with the string the native code returns.
    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          promise.resolve(nativeRouterRoute(request));
        } catch (Exception e) {
          promise.reject(e.getMessage());
        }
      }
    });
    thread.start();
  }

  @ReactMethod
  public void shortestPathFinderInit(String polygon, Promise promise) {
    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          promise.resolve(nativeShortestPathFinderInit(polygon));
        } catch (Exception e) {
          promise.reject(e.getMessage());
        }
      }
    });
    thread.start();
  }

  @ReactMethod
  public void shortestPathFinderIsPointInPolygon(double lat, double lon, Promise promise) {
    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          promise.resolve(nativeShortestPathFinderIsPointInPolygon(lat, lon));
        } catch (Exception e) {
          promise.reject(e.getMessage());
        }
      }
    });
    thread.start();
  }

  @ReactMethod
  public void shortestPathFinderGetShortestPath(double startLat, double startLon, double destLat, double destLon, Promise promise) {
    // The wrappers that start threads impose no order, so an init and a query started back to back
    // may run at the same time.
    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          promise.resolve(nativeShortestPathFinderGetShortestPath(startLat, startLon, destLat, destLon));
        } catch (Exception e) {
          promise.reject(e.getMessage());
        }
      }
    });
    thread.start();
  }

  static {
    // Runs once when the class loads, before any native method can be called. If the library
    // cannot be found, loading the class throws UnsatisfiedLinkError.
    System.loadLibrary("autorouting");
  }
}
