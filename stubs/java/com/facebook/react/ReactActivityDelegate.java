// Stand-in for React Native's com.facebook.react.ReactActivityDelegate, for running on a JVM under
// Robolectric. On create it starts the application's ReactHost, makes the activity the current
// one and shows an empty root view (tag 1 of the UIManagerModule) in place of the JavaScript
// screen; it forwards the activity's lifecycle, results and intents to the host.
package com.facebook.react;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.UIManagerModule;

public class ReactActivityDelegate {
  private final ReactActivity mActivity;
  private final String mMainComponentName;

  public ReactActivityDelegate(ReactActivity activity, String mainComponentName) {
    mActivity = activity;
    mMainComponentName = mainComponentName;
  }

  public ReactHost getReactHost() {
    return ((ReactApplication) mActivity.getApplication()).getReactHost();
  }

  public void onCreate(Bundle savedInstanceState) {
    loadApp(mMainComponentName);
  }

  protected void loadApp(String appKey) {
    // The appKey is only printed here; React Native's delegate instead hands it to a
    // ReactRootView, which starts that JavaScript component.
    ReactApplicationContext context = getReactHost().start();
    context.setCurrentActivity(mActivity);
    FrameLayout rootView = new FrameLayout(mActivity);
    int rootTag = context.getNativeModule(UIManagerModule.class).addRootView(rootView);
    mActivity.setContentView(rootView);
    System.out.println("[ReactNative] running \"" + appKey + "\" in root view " + rootTag);
  }

  public void onResume() {
    getReactHost().onHostResume(mActivity);
  }

  public void onPause() {
    getReactHost().onHostPause(mActivity);
  }

  public void onDestroy() {
    getReactHost().onHostDestroy(mActivity);
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    getReactHost().onActivityResult(mActivity, requestCode, resultCode, data);
  }

  public void onNewIntent(Intent intent) {
    getReactHost().onNewIntent(intent);
  }
}
