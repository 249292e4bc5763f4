/*
 * Bridges the React Native JavaScript layer to the Knox SDK and Android device-admin APIs,
 * reporting each state change as an "onKnoxEvent" whose "message" field holds one of the codes
 * below. kb_startKnox drives setup: it probes Knox, reads the kiosk state, checks device-admin
 * status and, once admin is active, starts license activation. kb_activateAdmin asks the user for
 * admin rights; the answer arrives through the activity listener, which also starts license
 * activation. KnoxLicenseReceiver reports the license result back and calls onKnoxActive, which
 * registers the hardware-key receiver. The kiosk, settings and power methods wrap single Knox
 * calls and settle the caller's promise.
 */
package com.jalrilin.slate;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.custom.CustomDeviceManager;
import com.samsung.android.knox.custom.ProKioskManager;
import com.samsung.android.knox.license.KnoxEnterpriseLicenseManager;

import java.util.Objects;

public class KnoxBridgeModule extends ReactContextBaseJavaModule {
    /**
     * Request code passed to requestPermissions for the runtime settings permission; nothing in
     * this class reads the permission result.
     */
    final static int PERMISSION_REQUEST_ID = 2000;
    /**
     * Request code for the admin prompt, matched in onActivityResult so that results from other
     * activities are ignored.
     */
    final static int DEVICE_ADMIN_ADD_RESULT_ENABLE = 1;

    /**
     * Event codes sent as the "message" field of onKnoxEvent. The setters below emit them in
     * pairs, for example setAdminActive emits 3 or 2, so changing a value changes what the
     * JavaScript side receives.
     */
    final static int KNOX_NOT_AVAILABLE = 0;
    final static int KNOX_AVAILABLE = 1;
    final static int ADMIN_NOT_ACTIVATED = 2;
    final static int ADMIN_ACTIVATED = 3;
    final static int KNOX_NOT_ACTIVATED = 4;
    final static int KNOX_ACTIVATED = 5;
    final static int KNOX_LICENSE_ERROR = 6;
    final static int KNOX_HW_BUTTONS_NOT_AVAILABLE = 7;
    final static int KNOX_HW_BUTTONS_AVAILABLE = 8;
    final static int KNOX_KIOSK_NOT_ACTIVATED = 9;
    final static int KNOX_KIOSK_ACTIVATED = 10;

    /**
     * Password given to setProKioskState when entering and leaving kiosk mode; setPowerDialog
     * shows the prompts built from it.
     */
    final static String proKioskPassword = "confirm";
    /**
     * Both prompts embed the password, so the text the user sees matches what setProKioskState was
     * given.
     */
    final static String proKioskModeOnString = "Type "+proKioskPassword+" to exit";
    final static String proKioskModeOffString = "Type "+proKioskPassword+" to exit";
    final static String proKioskModeOptionString = "Exit to Android";

    /**
     * Error code used when kb_activateAdmin rejects because there is no usable activity.
     */
    static final String ERROR_INVALID_ACTIVITY = "E_INVALID_ACTIVITY";

    private final ReactApplicationContext reactContext;
    /**
     * Sent to activateLicense and returned unchanged by kb_getLicenseKey.
     */
    private String knoxLicenseKey = "YOUR_KNOX_LICENSE_KEY";
    /**
     * Filled by checkKnoxAvailability and returned by kb_getApiLevel; it stays 0 until that check
     * succeeds.
     */
    private int knoxApiLevel = 0;
    private boolean knoxAvailable = false;
    private boolean adminActive = false;
    /**
     * Promise from kb_activateAdmin. While it is non-null an admin prompt is open and a second
     * prompt is refused; it is cleared as soon as it is resolved.
     */
    private Promise deviceAdminPromise = null;

    /**
     * Only RESULT_OK and RESULT_CANCELED settle the pending promise and update admin state; any
     * other result code leaves both as they were.
     */
    private final ActivityEventListener activityEventListener = new BaseActivityEventListener() {
        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            super.onActivityResult(activity, requestCode, resultCode, data);
            if (requestCode == DEVICE_ADMIN_ADD_RESULT_ENABLE) {
                if (resultCode == Activity.RESULT_OK) { // -1
                    if (deviceAdminPromise != null) {
                        deviceAdminPromise.resolve(true);
                        deviceAdminPromise = null;
                    }
                    setAdminActive(true);
                    // License activation starts only after admin is granted. Passing false lets a
                    // success stored earlier skip a new activation.
                    activateKnoxLicense(false);
                } else if (resultCode == Activity.RESULT_CANCELED) { // 0
                    if (deviceAdminPromise != null) {
                        deviceAdminPromise.resolve(false);
                        deviceAdminPromise = null;
                    }
                    setAdminActive(false);
                }
            }
        }
    };

    private boolean knoxLicenseActive = false;
    /**
     * Last text sent with KNOX_LICENSE_ERROR; KnoxLicenseReceiver sets it back to "No Error" after
     * a success.
     */
    private String knoxLicenseErrorMessage = "No Error";

    /**
     * Public so that KnoxLicenseReceiver can resolve and clear it; non-null while a forced
     * activation is waiting for its broadcast.
     */
    public Promise knoxLicensePromise = null;

    /**
     * Both are set in kb_startKnox. kb_activateAdmin puts deviceAdmin into its intent, so
     * kb_startKnox has to run first.
     */
    private DevicePolicyManager devicePolicyManager;
    private ComponentName deviceAdmin;
    /**
     * A new receiver instance is created and registered each time hardware keys or license
     * activation is set up.
     */
    private HwButtonReceiver hwButtonReceiver;
    private KnoxLicenseReceiver knoxLicenseReceiver;

    /**
     * Guards activateHardKeys so the hard-key receiver is registered only once.
     */
    private boolean hwButtonsActive = false;
    private boolean kioskModeActive = false;

    KnoxBridgeModule(ReactApplicationContext context) {
        super(context);
        // Registered in the constructor so the admin prompt's result reaches this module.
        context.addActivityEventListener(activityEventListener);
        reactContext = context;
    }

    /**
     * With force false and a stored "licenseActive" flag, the module marks the license active and
     * runs onKnoxActive without contacting the license service. Otherwise the result arrives later
     * as a broadcast. When there is no activity, getPreferences returns null, so even a non-forced
     * call takes the activation path.
     */
    private void activateKnoxLicense(boolean force) {
        try {
            SharedPreferences preferences = getPreferences();
            if (!force && (preferences != null && preferences.getBoolean("licenseActive", false))) {
                setKnoxLicenseActive(true);
                onKnoxActive();
            } else {
                // Emitted before activation starts, so the JavaScript side sees a progress message
                // under the KNOX_LICENSE_ERROR code.
                this.setKnoxLicenseErrorMessage("Activation in progress...");
                knoxLicenseReceiver = new KnoxLicenseReceiver();
                knoxLicenseReceiver.setMainModuleHandler(this);
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS");
                // The receiver is registered before activateLicense runs so that the status
                // broadcast it triggers has a listener.
                reactContext.registerReceiver(knoxLicenseReceiver, filter);
                KnoxEnterpriseLicenseManager.getInstance(getCurrentActivity()).activateLicense(this.knoxLicenseKey);
            }
        }
        catch (Exception e) {

        }
    }

    /**
     * Passes state 1 to the Knox system manager's hard-key intent setting. Returns true when the
     * call completes and false, with a log entry, on any exception.
     */
    public boolean activateHardKeyIntents() {
        boolean activateResult;
        int activateCode;

        try {
            activateCode = 1;
            CustomDeviceManager.getInstance().getSystemManager().setHardKeyIntentState(activateCode);
            activateResult = true;
        } catch (Exception e) {
            Log.e(getName(), "activateHardKeyIntents() - " + e.getMessage());
            activateResult = false;
        }
        return activateResult;
    }

    public void activateHardKeys() {
        WritableMap writableMap = Arguments.createMap();
        // Called before the guard below, so the hard-key state is written even when registration
        // is then skipped.
        Boolean hardKeyIntentsActivated = activateHardKeyIntents();
        // The receiver is registered only when the license and admin are active, no receiver is
        // registered yet and the hard-key state call succeeded. If any of these fails, nothing is
        // emitted.
        if (knoxLicenseActive && adminActive && !hwButtonsActive && hardKeyIntentsActivated) {
            hwButtonReceiver = new HwButtonReceiver();
            hwButtonReceiver.setMainModuleHandler(this);
            IntentFilter filter = new IntentFilter();
            // Highest priority so this receiver is called first for ordered hard-key broadcasts.
            filter.setPriority(Integer.MAX_VALUE);
            filter.addAction("com.samsung.android.knox.intent.action.HARD_KEY_PRESS");
            reactContext.registerReceiver(hwButtonReceiver, filter);
            hwButtonsActive = true;
            writableMap.putInt("message", KNOX_HW_BUTTONS_AVAILABLE);
            getEmitter().emit("onKnoxEvent", writableMap);
        }
    }

    /**
     * getAPILevel throwing is taken to mean Knox is absent. Both paths emit an event and set
     * knoxAvailable, which kb_startKnox reads right after.
     */
    public boolean checkKnoxAvailability() {
        WritableMap writableMap = Arguments.createMap();

        try {
            knoxApiLevel = EnterpriseDeviceManager.getAPILevel();
            knoxAvailable = true;
            writableMap.putInt("message", KNOX_AVAILABLE);
            getEmitter().emit("onKnoxEvent", writableMap);
            return true;
        } catch (Exception e) {
            WritableMap errorMap = Arguments.createMap();
            knoxAvailable = false;
            errorMap.putInt("message", KNOX_NOT_AVAILABLE);
            getEmitter().emit("onKnoxEvent", errorMap);
            Log.e(getName(), "checkKnoxAvailability() - " + e.getMessage());
            return false;
        }
    }

    public DeviceEventManagerModule.RCTDeviceEventEmitter getEmitter() {
        // requireNonNull turns a missing context into a NullPointerException instead of a silent
        // no-op.
        return Objects.requireNonNull(getReactApplicationContext()).getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
    }

    @Override
    public String getName() {
        return "KnoxBridge";
    }

    /**
     * Preferences are scoped to the current activity. Returns null when there is none, and callers
     * then treat it as nothing stored.
     */
    public SharedPreferences getPreferences() {
        Activity app = getCurrentActivity();

        if (app == null) {
            return null;
        }

        return app.getPreferences(Context.MODE_PRIVATE);
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public Boolean isAvailable() {
        return true;
    }

    @ReactMethod
    public void kb_activateAdmin(Promise promise) {
        try {
            // The permission request runs on every call, before the admin checks.
            requestRuntimeSettingsPermission();
            // Example: if admin is already active, the else branch resolves true at once; if Knox
            // is missing and admin is inactive, it resolves false.
            if (knoxAvailable && !adminActive && deviceAdminPromise == null) {
                deviceAdminPromise = promise;
                Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, deviceAdmin);
                // requireNonNull turns a missing activity into a NullPointerException, which the
                // catch below turns into a rejection.
                Objects.requireNonNull(getCurrentActivity()).startActivityForResult(intent, DEVICE_ADMIN_ADD_RESULT_ENABLE);
            } else {
                // Nothing to ask: the admin is already active, Knox is missing or a request is open.
                promise.resolve(adminActive);
            }
        } catch (IllegalStateException | NullPointerException e) {
            // Clears the field only when this call stored it, so a failure does not drop a request
            // that another call has open.
            if (deviceAdminPromise == promise) {
                deviceAdminPromise = null;
            }
            promise.reject(ERROR_INVALID_ACTIVITY, e);
        }
    }

    @ReactMethod
    public void kb_enterProKioskMode(Promise promise) {
        int result;
        WritableMap writableMap = Arguments.createMap();
        try {
            ProKioskManager kioskManager;
            kioskManager = CustomDeviceManager.getInstance().getProKioskManager();
            result = kioskManager.setProKioskState(true, proKioskPassword);
            // Makes this package the kiosk home activity.
            kioskManager.setHomeActivity("com.jalrilin.slate");
            // Rewrites the power dialog on every entry, so its prompts match proKioskPassword.
            setPowerDialog();
            writableMap.putBoolean("ok", true);
            writableMap.putInt("result", result);
            promise.resolve(writableMap);
            if (result == 0) {
                setKioskModeActive(true);
            }
        } catch (Exception e) {
            writableMap.putBoolean("ok", false);
            writableMap.putString("error", e.getMessage());
            promise.resolve(writableMap);
        }
    }

    @ReactMethod
    public void kb_exitProKioskMode(Promise promise) {
        int result;
        WritableMap writableMap = Arguments.createMap();
        WritableMap firstAttemptMap = Arguments.createMap();
        try {
            result = CustomDeviceManager.getInstance().getProKioskManager().setProKioskState(false, "123456");
            firstAttemptMap.putBoolean("ok", true);
            firstAttemptMap.putInt("result", result);
            if (result == 0) {
                promise.resolve(firstAttemptMap);
                setKioskModeActive(false);
                return;
            }
        } catch (Exception e) {}

        try {
            result = CustomDeviceManager.getInstance().getProKioskManager().setProKioskState(false, proKioskPassword);
            writableMap.putBoolean("ok", true);
            writableMap.putInt("result", result);
            promise.resolve(writableMap);
            if (result == 0) {
                setKioskModeActive(false);
            }
        } catch (Exception e) {
            writableMap.putBoolean("ok", false);
            writableMap.putString("error", e.getMessage());
            promise.resolve(writableMap);
        }
    }

    @ReactMethod
    public void kb_forceActivateKnoxLicense(Promise promise) {
        if (adminActive && knoxLicensePromise == null) {
            knoxLicensePromise = promise;
            activateKnoxLicense(true);
        }
    }

    @ReactMethod
    public void kb_getApiLevel(Promise promise) {
        // Resolves the cached level without querying Knox again.
        promise.resolve(knoxApiLevel);
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public String kb_getLicenseKey() {
        return knoxLicenseKey;
    }

    @ReactMethod
    public void kb_getScreenWakeupOnPowerState(Promise promise) {
        boolean isEnabled;
        try {
            isEnabled =  CustomDeviceManager.getInstance().getSettingsManager().getScreenWakeupOnPowerState();
            if (isEnabled) {
                promise.resolve(true);
            } else {
                promise.resolve(false);
            }
        }
        catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void kb_getSerialNumber(Promise promise) {
        String serialNumber;
        WritableMap writableMap = Arguments.createMap();
        try {
            serialNumber = CustomDeviceManager.getInstance().getSerialNumber();
            writableMap.putString("serialNumber", serialNumber);
            promise.resolve(writableMap);
        }
        catch (SecurityException e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void kb_powerOff(Promise promise) {
        try {
            // The promise resolves true once powerOff returns.
            CustomDeviceManager.getInstance().getSystemManager().powerOff();
            promise.resolve(true);
        }
        catch (SecurityException e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void kb_setBrightness(int value, Promise promise) {
        try {
            Uri uri = Uri.parse("content://com.samsung.android.knox.sdk/config/settings");
            ContentValues contentValues = new ContentValues();
            contentValues.put("brightness", Integer.toString(value));
            String[] selectionArgs = new String[1];
            selectionArgs[0] = "brightness";
            getReactApplicationContext().getContentResolver().update(uri, contentValues, "key=?", selectionArgs);
            promise.resolve(true);
        } catch (SecurityException e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void kb_setScreenWakeupOnPowerState(Boolean enable, Promise promise) {
        try {
            CustomDeviceManager.getInstance().getSettingsManager().setScreenWakeupOnPowerState(enable);
            // Resolves with the requested value, not a value read back from the device.
            promise.resolve(enable);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void kb_setTouchSensitivity(Boolean enable, Promise promise) {
        try {
            WritableMap writableMap = Arguments.createMap();
            // The permission prompt does not block: the update below runs whether or not the
            // permission is granted yet.
            requestRuntimeSettingsPermission();
            Uri uri = Uri.parse("content://com.samsung.android.knox.sdk/config/settings");
            ContentValues contentValues = new ContentValues();
            // The flag is stored as "1" or "0" in the row whose key is "touch-sensitivity".
            if (enable) {
                contentValues.put("touch-sensitivity", "1");
            } else {
                contentValues.put("touch-sensitivity", "0");
            }
            String[] selectionArgs = new String[1];
            selectionArgs[0] = "touch-sensitivity";
            getReactApplicationContext().getContentResolver().update(uri, contentValues, "key=?", selectionArgs);
            writableMap.putBoolean("ok", true);
            promise.resolve(writableMap);
        }
        catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void kb_startKnox(Promise promise) {
        try {
            checkKnoxAvailability();
            if (knoxAvailable) {
                // Reads the kiosk state first, so MainActivity learns it before admin or license
                // events are emitted.
                readProKioskState();
                devicePolicyManager = (DevicePolicyManager) getReactApplicationContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
                deviceAdmin = new ComponentName(getReactApplicationContext(), AdminReceiver.class);
                // Picks up admin rights granted in an earlier session without prompting the user
                // again.
                if (devicePolicyManager.isAdminActive(deviceAdmin)) {
                    setAdminActive(true);
                }
                if (adminActive) {
                    activateKnoxLicense(false);
                }
            }
            promise.resolve(true);
        }
        catch (Exception e){
            promise.resolve(false);
        }
    }

    /**
     * Runs once the license is active, either from the stored flag or from a success broadcast.
     */
    protected void onKnoxActive() {
        activateHardKeys();
    }

    /**
     * Also rewrites the power dialog. Any failure counts as kiosk mode being off, and the method
     * returns the flag it just set.
     */
    public boolean readProKioskState() {
        ProKioskManager kioskManager;
        try {
            kioskManager = CustomDeviceManager.getInstance().getProKioskManager();
            setPowerDialog();
            setKioskModeActive(kioskManager.getProKioskState());
        } catch (Exception e) {
            setKioskModeActive(false);
        }
        return kioskModeActive;
    }

    protected void requestRuntimeSettingsPermission() {
        // Asks only when the permission is not yet granted.
        if (ContextCompat.checkSelfPermission(
                getReactApplicationContext(),
                "com.samsung.android.knox.permission.KNOX_NDA_DEVICE_SETTINGS_RT") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    getCurrentActivity(),
                    new String[] {"com.samsung.android.knox.permission.KNOX_NDA_DEVICE_SETTINGS_RT"},
                    PERMISSION_REQUEST_ID);
        }
    }

    /**
     * Emits an event on every call, even when the value does not change.
     */
    public void setAdminActive(boolean adminActive) {
        WritableMap writableMap = Arguments.createMap();

        this.adminActive = adminActive;
        if (this.adminActive) {
            writableMap.putInt("message", ADMIN_ACTIVATED);
        } else {
            writableMap.putInt("message", ADMIN_NOT_ACTIVATED);
        }
        getEmitter().emit("onKnoxEvent", writableMap);
    }

    public void setKioskModeActive(boolean kioskModeActive) {
        WritableMap writableMap = Arguments.createMap();
        // The cast assumes the current activity is MainActivity. When there is no activity, only
        // the mirror update is skipped and the event is still emitted.
        MainActivity mainActivity = (MainActivity) getCurrentActivity();
        this.kioskModeActive = kioskModeActive;
        if (mainActivity != null) {
            mainActivity.setKioskModeActive(kioskModeActive);
        }
        if (this.kioskModeActive) {
            writableMap.putInt("message", KNOX_KIOSK_ACTIVATED);
        } else {
            writableMap.putInt("message", KNOX_KIOSK_NOT_ACTIVATED);
        }
        getEmitter().emit("onKnoxEvent", writableMap);
    }

    /**
     * Read by activateHardKeys, so it has to be true before onKnoxActive runs.
     */
    public void setKnoxLicenseActive(boolean knoxLicenseActive) {
        WritableMap writableMap = Arguments.createMap();

        this.knoxLicenseActive = knoxLicenseActive;
        if (this.knoxLicenseActive) {
            writableMap.putInt("message", KNOX_ACTIVATED);
        } else {
            writableMap.putInt("message", KNOX_NOT_ACTIVATED);
        }
        getEmitter().emit("onKnoxEvent", writableMap);
    }

    public void setKnoxLicenseErrorMessage(String knoxLicenseErrorMessage) {
        WritableMap writableMap = Arguments.createMap();

        this.knoxLicenseErrorMessage = knoxLicenseErrorMessage;
        // Always uses KNOX_LICENSE_ERROR, even for "No Error" and progress text, so a reader has
        // to look at "error" to tell them apart.
        writableMap.putInt("message", KNOX_LICENSE_ERROR);
        writableMap.putString("error", this.knoxLicenseErrorMessage);
        getEmitter().emit("onKnoxEvent", writableMap);
    }

    /**
     * Sets three prompt strings by Knox string id, plus the power-dialog mode and items. Failures
     * are only logged, so the callers go on regardless.
     */
    public void setPowerDialog() {
        try {
            ProKioskManager kioskManager = CustomDeviceManager.getInstance().getProKioskManager();
            kioskManager.setProKioskString(111, proKioskModeOptionString);
            kioskManager.setProKioskString(112, proKioskModeOnString);
            kioskManager.setProKioskString(113, proKioskModeOffString);
            kioskManager.setPowerDialogOptionMode(3);
            kioskManager.setPowerDialogItems(4);
        } catch (Exception e) {
            Log.e(getName(), "setPowerDialog() - " + e.getMessage());
        }
    }
}
