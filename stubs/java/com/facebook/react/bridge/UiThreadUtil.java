// Stand-in for React Native's com.facebook.react.bridge.UiThreadUtil, for running on a JVM under
// Robolectric. The UI thread is the main looper's thread (the test thread under Robolectric);
// work posted to it runs when that looper runs its queue.
package com.facebook.react.bridge;

import android.os.Handler;
import android.os.Looper;

/**
 * Lacks React Native's assertOnUiThread and assertNotOnUiThread.
 */
public class UiThreadUtil {
  private UiThreadUtil() {}

  public static boolean isOnUiThread() {
    return Looper.getMainLooper().getThread() == Thread.currentThread();
  }

  /** Posts the runnable to the UI thread, also when called on it. */
  public static void runOnUiThread(Runnable runnable) {
    new Handler(Looper.getMainLooper()).post(runnable);
  }
}
