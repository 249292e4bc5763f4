// Stand-in for React Native's com.facebook.react.module.model.ReactModuleInfo, for running on a
// JVM under Robolectric: what a BaseReactPackage tells about one of its modules. Only the names
// the provider maps these under are read, so nothing of it is kept.
package com.facebook.react.module.model;

public class ReactModuleInfo {
  /**
   * Lacks React Native's name() and className() readers.
   */
  public ReactModuleInfo(
      String name,
      String className,
      boolean canOverrideExistingModule,
      boolean needsEagerInit,
      boolean isCxxModule,
      boolean isTurboModule) {
  }
}
