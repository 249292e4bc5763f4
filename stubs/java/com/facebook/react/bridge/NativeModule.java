// Stand-in for React Native's com.facebook.react.bridge.NativeModule, for running on a JVM under
// Robolectric. JavaScript reaches a module by the name getName() returns.
package com.facebook.react.bridge;

public interface NativeModule {
  String getName();

  /** Called once by the host after every module of the instance has been created. */
  void initialize();
}
