// Stand-in for React Native's com.facebook.react.module.model.ReactModuleInfoProvider, for
// running on a JVM under Robolectric.
package com.facebook.react.module.model;

import java.util.Map;

public interface ReactModuleInfoProvider {
  /** The package's modules by name. */
  Map<String, ReactModuleInfo> getReactModuleInfos();
}
