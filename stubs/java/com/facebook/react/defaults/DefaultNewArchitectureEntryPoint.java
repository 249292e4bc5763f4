// Stand-in for React Native's com.facebook.react.defaults.DefaultNewArchitectureEntryPoint, for
// running on a JVM under Robolectric. This host has no Fabric renderer.
package com.facebook.react.defaults;

public final class DefaultNewArchitectureEntryPoint {
  /**
   * Fixed; no load() sets it.
   */
  public static final boolean fabricEnabled = false;

  private DefaultNewArchitectureEntryPoint() {}
}
