// Stand-in for React Native's com.facebook.react.bridge.LifecycleEventListener, for running on a
// JVM under Robolectric.
package com.facebook.react.bridge;

public interface LifecycleEventListener {
  void onHostResume();

  void onHostPause();

  void onHostDestroy();
}
