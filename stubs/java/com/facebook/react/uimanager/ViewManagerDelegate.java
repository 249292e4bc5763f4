// Stand-in for React Native's com.facebook.react.uimanager.ViewManagerDelegate, for running on a
// JVM under Robolectric: sets a prop, by name, on a view of its manager.
package com.facebook.react.uimanager;

import android.view.View;

/**
 * Lacks React Native's receiveCommand.
 */
public interface ViewManagerDelegate<T extends View> {
  void setProperty(T view, String propName, Object value);
}
