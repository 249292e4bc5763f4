/*
 * Declares the setters a particle layer view manager implements for its delegate. Only layerId and
 * slot are typed and nullable; the seven rendering props arrive as Dynamic and must be read by
 * their runtime type.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.Dynamic;
import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

public interface OrcaParticleLayerManagerInterface<T extends View> extends ViewManagerWithGeneratedInterface {
  void setLayerId(T view, @Nullable String value);
  void setLineWidth(T view, Dynamic value);
  void setMinSize(T view, Dynamic value);
  void setParticleColor(T view, Dynamic value);
  void setParticleDensity(T view, Dynamic value);
  void setParticleLifetime(T view, Dynamic value);
  void setSlot(T view, @Nullable String value);
  void setTrailFadeTime(T view, Dynamic value);
  void setVelocityFactor(T view, Dynamic value);
}
