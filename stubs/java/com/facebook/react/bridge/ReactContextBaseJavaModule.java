// Stand-in for React Native's com.facebook.react.bridge.ReactContextBaseJavaModule, for running
// on a JVM under Robolectric: the base of the native modules, holding their ReactApplicationContext.
package com.facebook.react.bridge;

import android.app.Activity;

import java.util.Map;

public abstract class ReactContextBaseJavaModule implements NativeModule {
  private final ReactApplicationContext mReactApplicationContext;

  /**
   * The event emitter of a module with a generated spec. Here each call (event name, data) is
   * recorded with the events emitted through RCTDeviceEventEmitter.
   */
  protected Callback mEventEmitterCallback;

  public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
    mReactApplicationContext = reactContext;
    // Set here for every module; React Native leaves it null until its runtime supplies one.
    mEventEmitterCallback =
        args -> reactContext.emitDeviceEvent((String) args[0], args.length > 1 ? args[1] : null);
  }

  public final ReactApplicationContext getReactApplicationContext() {
    return mReactApplicationContext;
  }

  public final Activity getCurrentActivity() {
    return mReactApplicationContext.getCurrentActivity();
  }

  @Override
  public void initialize() {}

  /** Constants handed to JavaScript with the module; none unless overridden. */
  public Map<String, Object> getConstants() {
    return null;
  }
}
