// Stand-in for React Native's com.facebook.react.uimanager.ThemedReactContext, for running on a
// JVM under Robolectric: the context views are made with. Its base is the activity; it shares the
// React instance (listeners, current activity, modules, events) of its ReactApplicationContext.
package com.facebook.react.uimanager;

import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

public class ThemedReactContext extends ReactContext {
  private final int mSurfaceId;

  public ThemedReactContext(
      ReactApplicationContext reactApplicationContext, Context base, int surfaceId) {
    super(base, reactApplicationContext);
    mSurfaceId = surfaceId;
  }

  /** The root view's tag, or -1 when made without one. */
  public int getSurfaceId() {
    return mSurfaceId;
  }
}
