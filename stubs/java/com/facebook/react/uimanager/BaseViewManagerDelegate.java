// Stand-in for React Native's com.facebook.react.uimanager.BaseViewManagerDelegate, for running on
// a JVM under Robolectric: the props every view has. Of these only nativeID is kept (so that
// ReactFindViewUtil finds the view); style, layout and accessibility props are ignored.
package com.facebook.react.uimanager;

import android.view.View;

public class BaseViewManagerDelegate<
        T extends View, U extends BaseViewManager<T, ? extends LayoutShadowNode>>
    implements ViewManagerDelegate<T> {
  protected final U mViewManager;

  public BaseViewManagerDelegate(U viewManager) {
    mViewManager = viewManager;
  }

  @Override
  public void setProperty(T view, String propName, Object value) {
    if ("nativeID".equals(propName)) {
      mViewManager.setNativeId(view, (String) value);
    }
  }
}
