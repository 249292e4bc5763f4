// Stand-in for the Mapbox SDK's com.mapbox.common.BaseMapboxInitializer: the records' static blocks
// call init with their initializer class; the stand-in has no native library to set up, so it only
// keeps which initializers have run.
package com.mapbox.common;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class BaseMapboxInitializer {
  private static final Set<Class<?>> initialized = ConcurrentHashMap.newKeySet();

  private BaseMapboxInitializer() {
  }

  public static void init(Class<?> initializerClass) {
    initialized.add(initializerClass);
  }
}
