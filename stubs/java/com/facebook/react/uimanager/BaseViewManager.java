// Stand-in for React Native's com.facebook.react.uimanager.BaseViewManager, for running on a JVM
// under Robolectric: the setters of the props every view has (nativeID only, here).
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.uimanager.util.ReactFindViewUtil;

public abstract class BaseViewManager<T extends View, C extends LayoutShadowNode>
    extends ViewManager<T, C> {

  public void setNativeId(T view, String nativeId) {
    // React Native's also notifies ReactFindViewUtil listeners here.
    view.setTag(ReactFindViewUtil.NATIVE_ID_TAG_KEY, nativeId);
  }
}
