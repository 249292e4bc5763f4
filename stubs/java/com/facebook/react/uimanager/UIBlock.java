// Stand-in for React Native's com.facebook.react.uimanager.UIBlock, for running on a JVM under
// Robolectric.
package com.facebook.react.uimanager;

public interface UIBlock {
  void execute(NativeViewHierarchyManager nativeViewHierarchyManager);
}
