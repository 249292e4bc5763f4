// Stand-in for React Native's com.facebook.react.modules.core.DeviceEventManagerModule, for
// running on a JVM under Robolectric. Only its JavaScript-side interface is used:
// ReactContext.getJSModule(RCTDeviceEventEmitter.class) records and prints each emitted event.
package com.facebook.react.modules.core;

public final class DeviceEventManagerModule {
  private DeviceEventManagerModule() {}

  public interface RCTDeviceEventEmitter {
    void emit(String eventName, Object data);
  }
}
