// Stand-in for React Native's com.facebook.react.ReactApplication, for running on a JVM under
// Robolectric: the app's Application gives ReactActivity its ReactHost.
package com.facebook.react;

public interface ReactApplication {
  ReactHost getReactHost();
}
