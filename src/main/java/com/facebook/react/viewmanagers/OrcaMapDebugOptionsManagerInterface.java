/*
 * Declares the setters a map debug-options view manager implements. Each takes a primitive boolean
 * because its delegate maps a null prop to false, and the delegate calls each setter by the
 * matching prop name.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

public interface OrcaMapDebugOptionsManagerInterface<T extends View> extends ViewManagerWithGeneratedInterface {
  void setCamera(T view, boolean value);
  void setCollision(T view, boolean value);
  void setDepthBuffer(T view, boolean value);
  void setLight(T view, boolean value);
  void setModelBounds(T view, boolean value);
  void setOverdraw(T view, boolean value);
  void setPadding(T view, boolean value);
  void setParseStatus(T view, boolean value);
  void setStencilClip(T view, boolean value);
  void setTileBorders(T view, boolean value);
  void setTimestamps(T view, boolean value);
}
