// Stand-in for React Native's com.facebook.react.ReactInstanceEventListener, for running on a JVM
// under Robolectric.
package com.facebook.react;

import com.facebook.react.bridge.ReactContext;

public interface ReactInstanceEventListener {
  /** Called by ReactHost once the context is built and its modules are initialized. */
  void onReactContextInitialized(ReactContext context);
}
