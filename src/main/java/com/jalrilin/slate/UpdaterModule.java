/*
 * Offers device and update operations to JavaScript as the native module named Updater. OTA apply,
 * cancel, log capture, display info, OTA state and reboot are passed to one OtaUpdateEngineWrapper
 * created with the module, so its recorded state and engine binding last as long as the module.
 * The other methods act directly: switching to another app, checking Play services, installing an
 * APK through a PackageInstaller session, toggling the extra-dim setting and setting gesture
 * exclusion rectangles. Results return through promises, and installPackage also emits an
 * onPackageInstallerEvent device event.
 */
package com.jalrilin.slate;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class UpdaterModule extends ReactContextBaseJavaModule {
  /**
   * Action set on the status intent given to session.commit, so the launched MainActivity can tell
   * an install result from other launches.
   */
  private static final String PACKAGE_INSTALLED_ACTION =
      "com.jalrilin.slate.apis.content.SESSION_API_PACKAGE_INSTALLED";

  private final ReactApplicationContext reactContext;
  private final OtaUpdateEngineWrapper otaUpdateEngineWrapper;

  public UpdaterModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
    this.otaUpdateEngineWrapper = new OtaUpdateEngineWrapper(reactContext);
  }

  @Override
  public String getName() {
    return "Updater";
  }

  /**
   * Starts the other app's launch intent in a new task, then fades out and finishes this
   * activity's task. A package without a launch intent yields null, whose use throws inside the
   * try and rejects the promise.
   */
  @ReactMethod
  private void exitToExternalApplication(String packageName, Promise promise) {
    Intent intent = reactContext.getPackageManager().getLaunchIntentForPackage(packageName);
    try {
      Activity reactActivity = getCurrentActivity();
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      reactContext.startActivity(intent);
      reactActivity.overridePendingTransition(0, R.anim.activity_fade_out);
      reactActivity.finishAndRemoveTask();
      promise.resolve(packageName);
    } catch (Exception e) {
      promise.reject(e);
    }
  }

  private DeviceEventManagerModule.RCTDeviceEventEmitter getEmitter() {
    return Objects.requireNonNull(reactContext).getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
  }

  /**
   * Uses the bounds from getMaximumWindowMetrics, which needs API 30;
   * setSystemGestureExclusionRectangles checks the version before calling this.
   */
  private static int getScreenHeight(Activity activity) {
    return activity.getWindowManager().getMaximumWindowMetrics().getBounds().height();
  }

  private static int getScreenWidth(Activity activity) {
    return activity.getWindowManager().getMaximumWindowMetrics().getBounds().width();
  }

  /**
   * Same sequence as exitToExternalApplication; only the fade-out animation differs.
   */
  @ReactMethod
  private void returnToExternalApplication(String packageName, Promise promise) {
    Intent intent = reactContext.getPackageManager().getLaunchIntentForPackage(packageName);
    try {
      Activity reactActivity = getCurrentActivity();
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      reactContext.startActivity(intent);
      reactActivity.overridePendingTransition(0, R.anim.activity_fade_out_fast);
      reactActivity.finishAndRemoveTask();
      promise.resolve(packageName);
    } catch (Exception e) {
      promise.reject(e);
    }
  }

  @ReactMethod
  public void applyOtaPackage(@NonNull final String zipPath, @NonNull final Promise promise) {
    otaUpdateEngineWrapper.applyOtaPackage(zipPath, promise);
  }

  @ReactMethod
  public void cancelOtaUpdate(@NonNull final Promise promise) {
    otaUpdateEngineWrapper.cancelOtaUpdate(promise);
  }

  @ReactMethod
  public void captureOtaUpdateLogcat(@NonNull final Promise promise) {
    otaUpdateEngineWrapper.captureOtaUpdateLogcat(promise);
  }

  /**
   * Resolves false when Play services are usable and true when the error is one the user can
   * resolve. Any other result rejects with GMSUnavailable.
   */
  @ReactMethod
  public void checkForGMSUpdate(Promise promise) {
    Activity activity = getCurrentActivity();
    if (activity == null) {
      promise.reject("ActivityError", "Activity is null");
      return;
    }

    GoogleApiAvailability api = GoogleApiAvailability.getInstance();
    int result = api.isGooglePlayServicesAvailable(activity);
    if (result == ConnectionResult.SUCCESS) {
      promise.resolve(false);
    } else if (api.isUserResolvableError(result)) {
      promise.resolve(true);
    } else {
      promise.reject("GMSUnavailable", "Google Mobile Services are unavailable");
    }
  }

  @ReactMethod
  public void configureApolloOs(Boolean enabled, Promise promise) {
  }

  @ReactMethod
  public void getDisplayInfo(Promise promise) {
    otaUpdateEngineWrapper.getDisplayInfo(promise);
  }

  @ReactMethod
  public void getOtaUpdateState(@NonNull final Promise promise) {
    otaUpdateEngineWrapper.getOtaUpdateState(promise);
  }

  @ReactMethod
  public void getSystemAppsCrashesLogcat(Promise promise) {
    promise.resolve(Arguments.createArray());
  }

  /**
   * Streams the APK into a new full-install session and commits it, with the install status sent
   * to MainActivity through a PendingIntent. The Commit event is emitted and the promise resolves
   * as soon as commit is called, before the install finishes.
   */
  @ReactMethod
  public void installPackage(String apkPath, Promise promise) {
    PackageInstaller.Session session = null;
    try {
      PackageInstaller packageInstaller = reactContext.getPackageManager().getPackageInstaller();
      PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
      int sessionId = packageInstaller.createSession(params);
      session = packageInstaller.openSession(sessionId);
      addApkToInstallSession(apkPath, session);

      // Create an install status receiver.
      Intent intent = new Intent(reactContext, MainActivity.class);
      intent.setAction(PACKAGE_INSTALLED_ACTION);
      // Mutable so the installer can add its status extras to the intent when it sends it.
      PendingIntent pendingIntent = PendingIntent.getActivity(reactContext, 0, intent, PendingIntent.FLAG_MUTABLE);
      IntentSender statusReceiver = pendingIntent.getIntentSender();

      // Commit the session (this actually installs it.)
      session.commit(statusReceiver);

      WritableMap payload = Arguments.createMap();
      payload.putInt("status", -2);
      payload.putString("message", "Commit");
      getEmitter().emit("onPackageInstallerEvent", payload);

      promise.resolve(apkPath);
    } catch (IOException | RuntimeException e) {
      // A failure abandons the session so it is not left open with partial content.
      if (session != null) {
        session.abandon();
      }
      // Rejects with the exception message only.
      promise.reject(e.getMessage());
    }
  }

  /**
   * Blocking and synchronous, so JavaScript receives the value directly instead of through a
   * promise.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  public Boolean isAvailable() {
    return true;
  }

  @ReactMethod
  public void rebootDevice(@NonNull final Promise promise) {
    otaUpdateEngineWrapper.rebootDevice(promise);
  }

  /**
   * Below API 31 it resolves false without writing anything. Otherwise it writes the secure
   * reduce_bright_colors settings, and any failure, such as a missing permission, rejects with the
   * exception message.
   */
  @ReactMethod
  public void setExtraDim(boolean enabled, int intensity, Promise promise) {
    try {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
        // Requires Android 12.0 / API 31
        promise.resolve(false);
        return;
      }
      int levelValue;
      if (enabled) {
        // Intensity is clamped to 0 to 100, so 150 becomes 100 and -5 becomes 0. When disabling,
        // the stored level is left as it was.
        levelValue = Math.max(0, Math.min(100, intensity));
        Settings.Secure.putInt(getReactApplicationContext().getContentResolver(), "reduce_bright_colors_level", levelValue);
      }
      // Written in both cases, 1 to turn the dimming on and 0 to turn it off.
      Settings.Secure.putInt(getReactApplicationContext().getContentResolver(), "reduce_bright_colors_activated", enabled ? 1 : 0);
      promise.resolve(true);
    } catch (Exception e) {
      promise.reject("setExtraDim error", e.getMessage());
    }
  }

  /**
   * Excludes system gestures along the left and right gesture insets, and also along the top and
   * bottom when disableBottom is true. Each rectangle spans the full maximum window size.
   */
  @ReactMethod
  public void setSystemGestureExclusionRectangles(boolean disableBottom, Promise promise) {
    // The screen size comes from getMaximumWindowMetrics, which needs API 30.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
      promise.resolve(false);
      return;
    }

    try {
      Activity reactActivity = getCurrentActivity();
      List<Rect> systemGestureExclusionRects = new ArrayList<Rect>();
      View view = reactActivity.findViewById(android.R.id.content);
      int screenHeight = getScreenHeight(reactActivity);
      int screenWidth = getScreenWidth(reactActivity);

      WindowInsetsCompat windowInsetsCompat = WindowInsetsCompat.toWindowInsetsCompat(view.getRootWindowInsets());
      Insets systemGestures = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemGestures());

      int leftInset = systemGestures.left;
      int rightInset = systemGestures.right;
      int topInset = systemGestures.top;
      int bottomInset = systemGestures.bottom;

      Rect leftRect = new Rect(0, 0, leftInset, screenHeight);
      // With width 1080 and a right inset of 48, this strip covers x from 1032 to 1080.
      Rect rightRect = new Rect(screenWidth - rightInset, 0, screenWidth, screenHeight);
      Rect bottomRect = new Rect(0, screenHeight - bottomInset, screenWidth, screenHeight);
      Rect topRect = new Rect(0, 0, screenWidth, topInset);

      systemGestureExclusionRects.add(leftRect);
      systemGestureExclusionRects.add(rightRect);

      // Despite the parameter name, both the bottom and the top strips are added.
      if (disableBottom) {
        systemGestureExclusionRects.add(bottomRect);
        systemGestureExclusionRects.add(topRect);
      }

      view.setSystemGestureExclusionRects(systemGestureExclusionRects);
      promise.resolve(true);
    } catch (Exception e) {
      promise.reject(e);
    }
  }

  /**
   * Shows the Play services resolution dialog, with request code 2404, and resolves true only for
   * a user-resolvable error. Otherwise it resolves false without showing anything.
   */
  @ReactMethod
  public void showNotificationForGMSUpdate(Promise promise) {
    Activity activity = getCurrentActivity();
    if (activity == null) {
      promise.reject("ActivityError", "Activity is null");
      return;
    }

    GoogleApiAvailability api = GoogleApiAvailability.getInstance();
    int result = api.isGooglePlayServicesAvailable(activity);
    if (result != ConnectionResult.SUCCESS && api.isUserResolvableError(result)) {
      api.getErrorDialog(activity, result, 2404).show();
      promise.resolve(true);
    } else {
      promise.resolve(false);
    }
  }

  /**
   * Copies the APK file into the session under the name package in 16 KiB chunks. A length of -1
   * tells the session that the size is unknown.
   */
  private void addApkToInstallSession(String apkPath, PackageInstaller.Session session) throws IOException {
    try (OutputStream packageInSession = session.openWrite("package", 0, -1);
        InputStream is = new FileInputStream(apkPath)) {
      byte[] buffer = new byte[16384];
      int n;
      // A read of zero bytes keeps the loop going; only -1 at end of stream ends it.
      while ((n = is.read(buffer)) >= 0) {
        packageInSession.write(buffer, 0, n);
      }
    }
  }
}
