/*
 * Routes prop updates for a particle layer view to typed setters on its view manager. layerId and
 * slot are cast to String, every other known prop is wrapped as Dynamic, and unmatched names go to
 * the base delegate.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import com.facebook.react.bridge.DynamicFromObject;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

public class OrcaParticleLayerManagerDelegate<T extends View, U extends BaseViewManager<T, ? extends LayoutShadowNode> & OrcaParticleLayerManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  public OrcaParticleLayerManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void setProperty(T view, String propName, Object value) {
    switch (propName) {
      case "layerId":
        // A null value stays null; a value that is not a String throws ClassCastException.
        mViewManager.setLayerId(view, value == null ? null : (String) value);
        break;
      case "lineWidth":
        // The raw value, null included, is wrapped without conversion, so the setter decides how
        // to read it. A Dynamic reports its type, which lets the setter handle both a number and a
        // string.
        mViewManager.setLineWidth(view, new DynamicFromObject(value));
        break;
      case "minSize":
        mViewManager.setMinSize(view, new DynamicFromObject(value));
        break;
      case "particleColor":
        mViewManager.setParticleColor(view, new DynamicFromObject(value));
        break;
      case "particleDensity":
        mViewManager.setParticleDensity(view, new DynamicFromObject(value));
        break;
      case "particleLifetime":
        mViewManager.setParticleLifetime(view, new DynamicFromObject(value));
        break;
      case "slot":
        mViewManager.setSlot(view, value == null ? null : (String) value);
        break;
      case "trailFadeTime":
        mViewManager.setTrailFadeTime(view, new DynamicFromObject(value));
        break;
      case "velocityFactor":
        mViewManager.setVelocityFactor(view, new DynamicFromObject(value));
        break;
      default:
        super.setProperty(view, propName, value);
    }
  }
}
