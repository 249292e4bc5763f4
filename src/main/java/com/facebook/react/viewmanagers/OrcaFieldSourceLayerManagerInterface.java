/*
 * Declares the setters a field-source layer view manager implements so its delegate can apply each
 * prop by name; all three accept null.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

public interface OrcaFieldSourceLayerManagerInterface<T extends View> extends ViewManagerWithGeneratedInterface {
  void setLayerId(T view, @Nullable String value);
  void setSlot(T view, @Nullable String value);
  void setLayerSources(T view, @Nullable ReadableMap value);
}
