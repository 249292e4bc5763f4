// Stand-in for React Native's com.facebook.react.uimanager.UIManagerHelper, for running on a JVM
// under Robolectric.
package com.facebook.react.uimanager;

import android.content.Context;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.events.EventDispatcher;

public class UIManagerHelper {
  private UIManagerHelper() {}

  /** The instance's one EventDispatcher (any tag), or null before the host has started. */
  public static EventDispatcher getEventDispatcherForReactTag(ReactContext context, int reactTag) {
    UIManagerModule uiManager = context.getNativeModule(UIManagerModule.class);
    return uiManager == null ? null : uiManager.getEventDispatcher();
  }

  /** A ThemedReactContext's surface id; -1 for any other context. */
  public static int getSurfaceId(Context context) {
    if (context instanceof ThemedReactContext) {
      return ((ThemedReactContext) context).getSurfaceId();
    }
    return -1;
  }
}
