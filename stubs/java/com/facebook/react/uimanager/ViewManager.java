// Stand-in for React Native's com.facebook.react.uimanager.ViewManager, for running on a JVM under
// Robolectric: makes the views of one kind, named getName(); the UIManagerModule sets their props
// through getDelegate().
package com.facebook.react.uimanager;

import android.view.View;

import java.util.Map;

public abstract class ViewManager<T extends View, C extends LayoutShadowNode> {

  public abstract String getName();

  protected abstract T createViewInstance(ThemedReactContext reactContext);

  /** Makes a view whose id is its tag, as React Native does. */
  public T createView(int reactTag, ThemedReactContext reactContext) {
    // React Native's also takes initial props and state and applies them before returning.
    T view = createViewInstance(reactContext);
    view.setId(reactTag);
    return view;
  }

  public ViewManagerDelegate<T> getDelegate() {
    return null;
  }

  /** Native event names mapped to their JavaScript registration; none unless overridden. */
  public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
    return null;
  }
}
