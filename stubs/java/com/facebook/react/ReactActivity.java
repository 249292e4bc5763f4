// Stand-in for React Native's com.facebook.react.ReactActivity, for running on a JVM under
// Robolectric (a plain Activity here): its ReactActivityDelegate starts the host on create and
// gets the activity's lifecycle, results and new intents. Back goes to invokeDefaultOnBackPressed,
// as when JavaScript does not handle it.
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public abstract class ReactActivity extends Activity {
  private ReactActivityDelegate mDelegate;

  /** The name of the JavaScript component the activity shows. */
  protected String getMainComponentName() {
    return null;
  }

  protected ReactActivityDelegate createReactActivityDelegate() {
    return new ReactActivityDelegate(this, getMainComponentName());
  }

  protected final ReactActivityDelegate getReactActivityDelegate() {
    if (mDelegate == null) {
      mDelegate = createReactActivityDelegate();
    }
    return mDelegate;
  }

  public ReactHost getReactHost() {
    return getReactActivityDelegate().getReactHost();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getReactActivityDelegate().onCreate(savedInstanceState);
  }

  @Override
  protected void onResume() {
    super.onResume();
    getReactActivityDelegate().onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
    getReactActivityDelegate().onPause();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    getReactActivityDelegate().onDestroy();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    getReactActivityDelegate().onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    getReactActivityDelegate().onNewIntent(intent);
  }

  @Override
  public void onBackPressed() {
    // Goes straight to the default back handling. React Native's ReactActivity first offers the
    // press to its delegate, and so to JavaScript, and falls back only when that does not handle
    // it.
    invokeDefaultOnBackPressed();
  }

  public void invokeDefaultOnBackPressed() {
    super.onBackPressed();
  }
}
