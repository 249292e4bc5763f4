/*
 * Routes prop updates for a map debug-options view to eleven boolean setters on its view manager,
 * one per debug flag. Names it does not match are passed to the base delegate.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

public class OrcaMapDebugOptionsManagerDelegate<T extends View, U extends BaseViewManager<T, ? extends LayoutShadowNode> & OrcaMapDebugOptionsManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  public OrcaMapDebugOptionsManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void setProperty(T view, String propName, Object value) {
    switch (propName) {
      case "camera":
        // A null value becomes false, so a cleared flag turns off instead of keeping its last
        // state. Any non-null value is cast to Boolean and unboxed, so a number or a string throws
        // ClassCastException. Every case below follows this same rule.
        mViewManager.setCamera(view, value == null ? false : (boolean) value);
        break;
      case "collision":
        mViewManager.setCollision(view, value == null ? false : (boolean) value);
        break;
      case "depthBuffer":
        mViewManager.setDepthBuffer(view, value == null ? false : (boolean) value);
        break;
      case "light":
        mViewManager.setLight(view, value == null ? false : (boolean) value);
        break;
      case "modelBounds":
        mViewManager.setModelBounds(view, value == null ? false : (boolean) value);
        break;
      case "overdraw":
        mViewManager.setOverdraw(view, value == null ? false : (boolean) value);
        break;
      case "padding":
        mViewManager.setPadding(view, value == null ? false : (boolean) value);
        break;
      case "parseStatus":
        mViewManager.setParseStatus(view, value == null ? false : (boolean) value);
        break;
      case "stencilClip":
        mViewManager.setStencilClip(view, value == null ? false : (boolean) value);
        break;
      case "tileBorders":
        mViewManager.setTileBorders(view, value == null ? false : (boolean) value);
        break;
      case "timestamps":
        mViewManager.setTimestamps(view, value == null ? false : (boolean) value);
        break;
      // Any other name, including props common to all views, goes to the base delegate; the eleven
      // flags matched above never reach it.
      default:
        super.setProperty(view, propName, value);
    }
  }
}
