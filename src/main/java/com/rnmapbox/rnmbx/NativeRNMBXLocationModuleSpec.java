/*
 * Declares the location calls JavaScript can make as abstract methods that a concrete subclass
 * must implement, and registers the module under a fixed name. Location updates go back to
 * JavaScript through emitOnLocationUpdate.
 */
package com.rnmapbox.rnmbx;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReactModuleWithSpec;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeRNMBXLocationModuleSpec extends ReactContextBaseJavaModule implements ReactModuleWithSpec, TurboModule {
  /**
   * JavaScript looks the module up by this name through getName, so the two sides must use the
   * same string.
   */
  public static final String NAME = "RNMBXLocationModule";

  public NativeRNMBXLocationModuleSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  /**
   * Sends the map to JavaScript as "onLocationUpdate". It is final so subclasses cannot change the
   * event name the JavaScript side listens for.
   */
  protected final void emitOnLocationUpdate(ReadableMap event) {
    mEventEmitterCallback.invoke("onLocationUpdate", event);
  }

  /**
   * Returns nothing directly; the implementation delivers the result later by resolving or
   * rejecting the promise.
   */
  @ReactMethod
  public abstract void getLastKnownLocation(Promise promise);

  @ReactMethod
  public abstract void setRequestsAlwaysUse(boolean userAlwaysAuth);

  /**
   * JavaScript numbers cross the bridge as double, which is why the numeric parameters here are
   * declared as double.
   */
  @ReactMethod
  public abstract void setLocationEventThrottle(double throttle);

  @ReactMethod
  public abstract void setMinDisplacement(double displacement);

  @ReactMethod
  public abstract void stop();

  @ReactMethod
  public abstract void start(double minDisplacement);

  @ReactMethod
  public abstract void simulateHeading(double heading, double accuracy);
}
