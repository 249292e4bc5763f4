/*
 * Provides a static initializeFlipper entry point whose body leaves both arguments unused.
 */
package com.jalrilin.slate;

import android.content.Context;

import com.facebook.react.ReactInstanceManager;

public class ReactNativeFlipper {
  public static void initializeFlipper(Context context, ReactInstanceManager reactInstanceManager) {
  }
}
