// Stand-in for React Native's com.facebook.react.uimanager.events.Event, for running on a JVM
// under Robolectric: an event from a view to JavaScript, handed to the EventDispatcher.
package com.facebook.react.uimanager.events;

import com.facebook.react.bridge.WritableMap;

public abstract class Event<T extends Event<T>> {
  private final int mViewTag;

  protected Event(int surfaceId, int viewTag) {
    // Drops surfaceId, which React Native's getSurfaceId returns.
    mViewTag = viewTag;
  }

  public final int getViewTag() {
    return mViewTag;
  }

  public abstract String getEventName();

  public WritableMap getEventData() {
    return null;
  }
}
