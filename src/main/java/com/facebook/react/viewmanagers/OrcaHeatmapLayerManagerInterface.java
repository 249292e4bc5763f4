/*
 * Declares the setters a heatmap layer view manager implements for its delegate. Weights, opacity
 * and the magnitude flag arrive as Dynamic, so each implementation must read the value by its
 * runtime type, which may be null.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.Dynamic;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

public interface OrcaHeatmapLayerManagerInterface<T extends View> extends ViewManagerWithGeneratedInterface {
  void setChannelWeights(T view, Dynamic value);
  void setColorMap(T view, @Nullable ReadableArray value);
  void setHeatmapOpacity(T view, Dynamic value);
  void setLayerId(T view, @Nullable String value);
  void setSlot(T view, @Nullable String value);
  void setUseMagnitude(T view, Dynamic value);
}
