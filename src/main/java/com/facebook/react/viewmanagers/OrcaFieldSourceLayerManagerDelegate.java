/*
 * Routes prop updates for a field-source layer view to typed setters on its view manager, casting
 * each raw value to the type the setter takes.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

public class OrcaFieldSourceLayerManagerDelegate<T extends View, U extends BaseViewManager<T, ? extends LayoutShadowNode> & OrcaFieldSourceLayerManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  public OrcaFieldSourceLayerManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void setProperty(T view, String propName, Object value) {
    switch (propName) {
      case "layerId":
        // A null value stays null, so the setter can clear the id; a value that is not a String
        // throws ClassCastException.
        mViewManager.setLayerId(view, value == null ? null : (String) value);
        break;
      case "slot":
        mViewManager.setSlot(view, value == null ? null : (String) value);
        break;
      case "layerSources":
        mViewManager.setLayerSources(view, (ReadableMap) value);
        break;
      // Names not listed here, such as props common to all views, are handled by the base
      // delegate.
      default:
        super.setProperty(view, propName, value);
    }
  }
}
