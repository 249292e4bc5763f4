package com.jalrilin.slate

import android.os.Build
import android.view.View
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

/**
 * Native module for Android Content Capture control.
 *
 * Exposes methods to JS that allow disabling/enabling content capture
 * on the root window view.
 */
class ContentCaptureModule(reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {

  override fun getName(): String = "ContentCaptureModule"

  @ReactMethod
  fun setEnabled(enabled: Boolean) {
    // importantForContentCapture is only available from API 30 (R). On older devices this call
    // returns without doing anything.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return
    val activity = currentActivity ?: return
    // View properties must be changed on the UI thread, and React methods are not called on it.
    activity.runOnUiThread {
      val decorView = activity.window.decorView
      // AUTO lets the system decide per view. NO_EXCLUDE_DESCENDANTS leaves out the whole window
      // tree.
      decorView.importantForContentCapture =
        if (enabled) View.IMPORTANT_FOR_CONTENT_CAPTURE_AUTO
        else View.IMPORTANT_FOR_CONTENT_CAPTURE_NO_EXCLUDE_DESCENDANTS
    }
  }
}
