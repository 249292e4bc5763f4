// Stand-in for React Native's com.facebook.react.uimanager.ViewGroupManager, for running on a JVM
// under Robolectric: a manager whose views hold child views.
package com.facebook.react.uimanager;

import android.view.View;
import android.view.ViewGroup;

/**
 * Lacks React Native's getChildCount, getChildAt and removeViewAt.
 */
public abstract class ViewGroupManager<T extends ViewGroup>
    extends BaseViewManager<T, LayoutShadowNode> {

  public void addView(T parent, View child, int index) {
    parent.addView(child, index);
  }

  public void removeView(T parent, View view) {
    parent.removeView(view);
  }
}
