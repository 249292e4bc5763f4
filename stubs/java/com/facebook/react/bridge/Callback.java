// Stand-in for React Native's com.facebook.react.bridge.Callback, for running on a JVM under
// Robolectric.
package com.facebook.react.bridge;

public interface Callback {
  void invoke(Object... args);
}
