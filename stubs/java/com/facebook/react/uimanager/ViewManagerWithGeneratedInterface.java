// Stand-in for React Native's com.facebook.react.uimanager.ViewManagerWithGeneratedInterface, for
// running on a JVM under Robolectric: a marker of managers with a generated props interface.
package com.facebook.react.uimanager;

public interface ViewManagerWithGeneratedInterface {}
