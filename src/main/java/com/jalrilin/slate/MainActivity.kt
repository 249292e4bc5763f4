package com.jalrilin.slate

import android.app.Activity
import android.app.ActivityManager
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.ReactInstanceEventListener
import com.facebook.react.bridge.ReactContext
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint.fabricEnabled
import com.facebook.react.defaults.DefaultReactActivityDelegate
import com.facebook.react.modules.core.DeviceEventManagerModule

class MainActivity : ReactActivity() {

  private var kioskModeActive = false

  private var reactInstanceEventListener: ReactInstanceEventListener? = null

  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  override fun getMainComponentName(): String = "main"

  /**
   * Returns the instance of the [ReactActivityDelegate]. There the RootView is created and you can
   * specify the renderer you wish to use - the new renderer (Fabric) or the old renderer (Paper).
   */
  override fun createReactActivityDelegate(): ReactActivityDelegate =
      DefaultReactActivityDelegate(this, mainComponentName, fabricEnabled)

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Kept in the companion so the listener and key handling reach the most recently created
    // instance.
    mCurrentActivity = this
    // A recreated activity starts from the lock task mode that the system still holds.
    kioskModeActive =
        getSystemService(ActivityManager::class.java)!!.lockTaskModeState !=
            ActivityManager.LOCK_TASK_MODE_NONE

    // If React is not ready yet, handleIntent emits nothing. This listener sends the launch intent
    // again once the context exists; onDestroy removes it.
    reactHost.addReactInstanceEventListener(
        object : ReactInstanceEventListener {
          override fun onReactContextInitialized(reactContext: ReactContext) {
            mCurrentActivity?.let {
              if (it is MainActivity) {
                this@MainActivity.handleIntent(it.intent)
              }
            }
          }
        }.also { reactInstanceEventListener = it })

    // Covers the case where the React context already exists when the activity is created.
    handleIntent(intent)
  }

  override fun onNewIntent(intent: Intent?) {
    super.onNewIntent(intent)
    handleIntent(intent!!)
  }

  // Forwards the package installed action to JS once React is available
  protected fun handleIntent(intent: Intent) {
    // Only the package-installed action is forwarded. Any other intent is ignored.
    if (intent.action != PACKAGE_INSTALLED_ACTION) return
    reactHost.currentReactContext
        ?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
        ?.emit(PACKAGE_INSTALLED_ACTION, null)
  }

  override fun onStart() {
    super.onStart()

    // Emits the package-installed event on start only when the activity's intent carries it, and
    // nothing while React is not ready yet.
    if (intent?.action != PACKAGE_INSTALLED_ACTION) return
    getEmitter()?.emit(PACKAGE_INSTALLED_ACTION, null)
  }

  override fun onDestroy() {
    reactInstanceEventListener?.let { reactHost.removeReactInstanceEventListener(it) }
    if (mCurrentActivity === this) mCurrentActivity = null
    super.onDestroy()
  }

  fun getEmitter(): DeviceEventManagerModule.RCTDeviceEventEmitter? =
      reactHost.currentReactContext
          ?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)

  override fun onSaveInstanceState(outState: Bundle) {
    // Discard the saved state
    super.onSaveInstanceState(outState)
    // Clearing the bundle drops all saved view state, so a recreated activity starts fresh.
    outState.clear()
  }

  /** Back navigation is only allowed in debug builds */
  override fun onBackPressed() {
    if (BuildConfig.DEBUG) {
      super.onBackPressed()
    }
  }

  /** Back navigation is only allowed in debug builds */
  override fun invokeDefaultOnBackPressed() {
    if (BuildConfig.DEBUG) {
      super.invokeDefaultOnBackPressed()
    }
  }

  // Home, mode and back keys are swallowed; media play/stop toggle the kiosk mode
  override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean =
      when (keyCode) {
        // Returning true consumes the key, so the default handling never sees it.
        KeyEvent.KEYCODE_HOME -> true
        KeyEvent.KEYCODE_BUTTON_MODE -> true
        KeyEvent.KEYCODE_BACK -> true
        KeyEvent.KEYCODE_MEDIA_PLAY -> {
          // Play leaves lock task mode only while kiosk mode is active. Otherwise it falls through
          // to the default handling.
          if (kioskModeActive) {
            mCurrentActivity?.let { setKioskModeActive(false) }
            true
          } else {
            super.onKeyDown(keyCode, event)
          }
        }
        KeyEvent.KEYCODE_MEDIA_STOP -> {
          // Stop enters lock task mode only when it is not already active.
          if (!kioskModeActive) {
            mCurrentActivity?.let { setKioskModeActive(true) }
            true
          } else {
            super.onKeyDown(keyCode, event)
          }
        }
        else -> super.onKeyDown(keyCode, event)
      }

  @Suppress("DEPRECATION")
  fun setKioskModeActive(value: Boolean) {
    val activity = mCurrentActivity!!
    if (value) {
      activity.startLockTask()
    } else {
      activity.stopLockTask()
    }
    // The flag records the last requested state; only onCreate reads it back from the system.
    kioskModeActive = value
  }

  companion object {
    private const val PACKAGE_INSTALLED_ACTION =
        "com.jalrilin.slate.apis.content.SESSION_API_PACKAGE_INSTALLED"

    private val TAG = MainActivity::class.java.name

    /**
     * Set in onCreate and cleared when that activity is destroyed.
     */
    private var mCurrentActivity: Activity? = null
  }
}
