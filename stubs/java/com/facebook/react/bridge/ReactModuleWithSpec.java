// Stand-in for React Native's com.facebook.react.bridge.ReactModuleWithSpec, for running on a JVM
// under Robolectric: a marker for modules that implement a generated spec.
package com.facebook.react.bridge;

public interface ReactModuleWithSpec {}
