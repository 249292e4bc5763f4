package com.zalmedex.custommaplayers;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class NativeFieldSourceLayerModuleSpec extends ReactContextBaseJavaModule implements TurboModule {
  /**
   * JS looks up the module by this name through getName(), so the two sides must agree.
   */
  public static final String NAME = "OrcaFieldSourceLayerModule";

  public NativeFieldSourceLayerModuleSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  /**
   * This variant reports results through requestId, and the one below resolves a Promise. viewRef
   * is a boxed Double and may be null.
   */
  @ReactMethod
  public abstract void queryFieldAtCoordinatesOld(@Nullable Double viewRef, ReadableArray coordinates, String requestId);
  @ReactMethod
  public abstract void queryFieldAtCoordinates(@Nullable Double viewRef, ReadableArray coordinates, Promise promise);
}
