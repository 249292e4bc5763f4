// Stand-in for React Native's com.facebook.react.uimanager.NativeViewHierarchyManager, for running
// on a JVM under Robolectric: what a UIBlock gets to find the host's views by tag.
package com.facebook.react.uimanager;

import android.view.View;

public class NativeViewHierarchyManager {
  private final UIManagerModule mUIManager;

  NativeViewHierarchyManager(UIManagerModule uiManager) {
    mUIManager = uiManager;
  }

  /** Throws IllegalArgumentException when no view has the tag. */
  public View resolveView(int tag) {
    // React Native throws IllegalViewOperationException there instead.
    return mUIManager.resolveView(tag);
  }
}
