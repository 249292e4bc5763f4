// Stand-in for React Native's com.facebook.react.bridge.BaseActivityEventListener, for running on
// a JVM under Robolectric: an ActivityEventListener that does nothing until overridden.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Intent;

public class BaseActivityEventListener implements ActivityEventListener {
  @Override
  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {}

  @Override
  public void onNewIntent(Intent intent) {}
}
