/*
 * Routes prop updates for a heatmap layer view to typed setters on its view manager. The string
 * props are cast, colorMap is cast to ReadableArray, and the remaining props are wrapped as
 * Dynamic.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import com.facebook.react.bridge.DynamicFromObject;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

public class OrcaHeatmapLayerManagerDelegate<T extends View, U extends BaseViewManager<T, ? extends LayoutShadowNode> & OrcaHeatmapLayerManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  public OrcaHeatmapLayerManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void setProperty(T view, String propName, Object value) {
    switch (propName) {
      case "channelWeights":
        // DynamicFromObject wraps the raw value, null included, so the setter can check its type
        // at run time instead of assuming a number.
        mViewManager.setChannelWeights(view, new DynamicFromObject(value));
        break;
      case "colorMap":
        // A null value casts to null; any other value that is not a ReadableArray throws
        // ClassCastException.
        mViewManager.setColorMap(view, (ReadableArray) value);
        break;
      case "heatmapOpacity":
        mViewManager.setHeatmapOpacity(view, new DynamicFromObject(value));
        break;
      case "layerId":
        mViewManager.setLayerId(view, value == null ? null : (String) value);
        break;
      case "slot":
        mViewManager.setSlot(view, value == null ? null : (String) value);
        break;
      case "useMagnitude":
        mViewManager.setUseMagnitude(view, new DynamicFromObject(value));
        break;
      default:
        super.setProperty(view, propName, value);
    }
  }
}
