// Stand-in for React Native's com.facebook.react.bridge.ReactApplicationContext, for running on a
// JVM under Robolectric: the one context of a React instance, wrapping the application. ReactHost
// builds it (see ReactContext for what it holds).
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {
  public ReactApplicationContext(Context context) {
    super(context.getApplicationContext());
  }
}
