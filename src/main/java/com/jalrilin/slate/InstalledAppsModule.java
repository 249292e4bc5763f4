/*
 * Exposes to React Native JavaScript, under the module name returned by getName, queries and
 * actions for a home-screen app. These cover listing launchable apps with base64 PNG icons,
 * reading package version data and string resources, launching apps, requesting the home role and
 * setting a wallpaper. bindInstallListeners registers a broadcast receiver for package changes and
 * hands it this module, while the public onInstalledPackageChange emits a JS event through
 * getEmitter. Checking whether this app is the preferred home activity also starts or stops an
 * external monitor service, so callers of that check drive the service's lifecycle. Every
 * ReactMethod reports through its Promise rather than a return value.
 */
package com.jalrilin.slate;

import android.app.WallpaperManager;
import android.app.role.RoleManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public class InstalledAppsModule extends ReactContextBaseJavaModule {

    private static final String TAG = "InstalledAppsModule";
    private final ReactApplicationContext reactContext;
    /**
     * Error code passed to reject when the receiver cannot be registered or an app cannot be
     * launched, so JS can match on this string.
     */
    static final String ERROR_INVALID_ACTIVITY = "E_INVALID_ACTIVITY";
    /**
     * Set by bindInstallListeners; each call replaces it with a new instance.
     */
    private InstalledAppsReceiver installedAppsReceiver;

    public InstalledAppsModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    /**
     * Treats the service as present when the package manager resolves at least one service for the
     * intent's explicit component, so an uninstalled target package yields an empty list and
     * false.
     */
    private boolean isServiceAvailable(Context context, Intent serviceIntent) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentServices(serviceIntent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfoList.size() > 0;
    }

    /**
     * Starts the monitor service only after it resolves; start failures are logged, not thrown, so
     * getIsCurrentApplicationLauncher still resolves its promise.
     */
    private void startApplicationMonitoring() {
        Intent serviceIntent = new Intent();
        serviceIntent.setComponent(new ComponentName("com.slateupdater",
                "com.slateupdater.MonitorService"));

        if (isServiceAvailable(this.reactContext, serviceIntent)) {
            try {
                this.reactContext.startForegroundService(serviceIntent);
            } catch (Exception e) {
                Log.e(TAG, "Failed to start the service: " + e.getMessage());
            }
        } else {
            Log.e(TAG, "Service not available: " + "com.slateupdater.MonitorService");
        }
    }

    /**
     * Counterpart of startApplicationMonitoring for stopping, with the same availability check and
     * log-only failure handling.
     */
    private void stopApplicationMonitoring() {
        // Create an Intent for the monitor service
        Intent serviceIntent = new Intent();
        serviceIntent.setComponent(new ComponentName("com.slateupdater",
                "com.slateupdater.MonitorService"));

        // Check if the service is available
        if (isServiceAvailable(this.reactContext, serviceIntent)) {
            try {
                // Stop the service
                this.reactContext.stopService(serviceIntent);
            } catch (Exception e) {
                Log.e(TAG, "Failed to stop the service: " + e.getMessage());
            }
        } else {
            Log.e(TAG, "Service not available: " + "com.slateupdater.MonitorService");
        }
    }

    @ReactMethod
    public void bindInstallListeners(Promise promise) {
        installedAppsReceiver = new InstalledAppsReceiver();
        installedAppsReceiver.setMainModuleHandler(this);

        // The package data scheme is required because these broadcasts carry a package: URI, and a
        // filter without a scheme would not match them.
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_INSTALL);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");

        try {
            reactContext.registerReceiver(installedAppsReceiver, filter);
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject(ERROR_INVALID_ACTIVITY, e);
        }
    }

    /**
     * Builds one AppDetail per installed package that has a launch intent, so packages without a
     * launcher activity are skipped.
     */
    @ReactMethod
    public void getApps(Promise promise) {
        List<AppDetail> apps = new ArrayList<>();

        for (PackageInfo packageInfo : reactContext.getPackageManager().getInstalledPackages(0)) {
            if (reactContext.getPackageManager().getLaunchIntentForPackage(
                    packageInfo.packageName) != null) {
                PackageManager pm = reactContext.getPackageManager();
                AppDetail app = new AppDetail();
                app.label = packageInfo.applicationInfo.loadLabel(pm);
                app.name = packageInfo.packageName;
                app.icon = packageInfo.applicationInfo.loadIcon(pm);
                apps.add(app);
            }
        }

        // List.toString joins each AppDetail JSON object inside brackets with comma-space
        // separators, giving a JSON array string: two apps become [{...}, {...}] and no apps
        // become [].
        promise.resolve(apps.toString());
    }

    @ReactMethod
    public void getCurrentPackageInfo(Promise promise) {
        try {
            PackageInfo packageInfo = this.reactContext.getPackageManager().getPackageInfo(
                    this.reactContext.getPackageName(),
                    PackageManager.GET_META_DATA);

            String versionName = packageInfo.versionName;
            int versionCode = packageInfo.versionCode;
            long firstInstallTime = packageInfo.firstInstallTime;
            long lastUpdateTime = packageInfo.lastUpdateTime;

            WritableMap map = Arguments.createMap();
            map.putString("versionName", versionName);
            // Numbers reach JS as doubles; the install and update times are millisecond epoch
            // values, which a double holds exactly up to 2^53.
            map.putDouble("versionCode", versionCode);
            map.putDouble("firstInstallTime", firstInstallTime);
            map.putDouble("lastUpdateTime", lastUpdateTime);
            promise.resolve(map);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    /**
     * requireNonNull throws a NullPointerException if no React context is available.
     */
    public DeviceEventManagerModule.RCTDeviceEventEmitter getEmitter() {
        return Objects.requireNonNull(getReactApplicationContext())
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);

    }

    /**
     * Resolves true when any preferred activity for the MAIN/HOME filter belongs to this package,
     * and starts the monitor service; otherwise it stops the service and resolves false. With no
     * default home chosen the list is empty, so the result is false.
     */
    @ReactMethod
    public void getIsCurrentApplicationLauncher(Promise promise) {
        WritableMap map = Arguments.createMap();

        final IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);

        // Look up the preferred activities for the home intent.
        final List<IntentFilter> filterList = new ArrayList<IntentFilter>();
        filterList.add(filter);

        final String thisPackageName = this.reactContext.getPackageName();
        final List<ComponentName> preferredActivities = new ArrayList<ComponentName>();
        final PackageManager pm = this.reactContext.getPackageManager();

        // Fills preferredActivities with user-chosen default components matching filterList; the
        // null package name means all packages are considered.
        pm.getPreferredActivities(filterList, preferredActivities, null);

        for (ComponentName name : preferredActivities) {
            if (thisPackageName.equals(name.getPackageName())) {
                startApplicationMonitoring();
                promise.resolve(true);
                return;
            }
        }

        stopApplicationMonitoring();

        promise.resolve(false);
    }

    @ReactMethod
    public void getManifestKey(String key, Promise promise) {
        try {
            String packageName = this.reactContext.getPackageName();
            // getIdentifier returns 0 when no string resource has this name; getString(0) then
            // throws, and the catch turns that into a rejection.
            int resourceIdentifier = this.reactContext.getResources()
                    .getIdentifier(key, "string", packageName);
            String value = this.reactContext.getString(resourceIdentifier);
            promise.resolve(value);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @Override
    public String getName() {
        return "InstalledApps";
    }

    /**
     * Same fields as getCurrentPackageInfo, but for any named package; an unknown name makes
     * getPackageInfo throw, which rejects the promise.
     */
    @ReactMethod
    public void getPackageInfo(String packageName, Promise promise) {
        try {
            PackageInfo packageInfo = this.reactContext.getPackageManager().getPackageInfo(
                    packageName,
                    PackageManager.GET_META_DATA);

            String versionName = packageInfo.versionName;
            int versionCode = packageInfo.versionCode;
            long firstInstallTime = packageInfo.firstInstallTime;
            long lastUpdateTime = packageInfo.lastUpdateTime;

            WritableMap map = Arguments.createMap();
            map.putString("versionName", versionName);
            map.putDouble("versionCode", versionCode);
            map.putDouble("firstInstallTime", firstInstallTime);
            map.putDouble("lastUpdateTime", lastUpdateTime);
            promise.resolve(map);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void launchApplication(String packageName, int top, int right, int bottom, int left,
            Promise promise) {
        // Null when the package is missing or has no launcher activity; setSourceBounds then
        // throws inside the try, so the promise is rejected with ERROR_INVALID_ACTIVITY.
        Intent launchIntent = reactContext.getPackageManager()
                .getLaunchIntentForPackage(packageName);

        // Rect takes left, top, right, bottom, so the JS argument order top, right, bottom, left
        // is reordered here to tell the launched activity where its icon sat on screen.
        Rect rect = new Rect(left, top, right, bottom);

        try {
            launchIntent.setSourceBounds(rect);
            // Needed because startActivity is called from an application context, not from an
            // activity.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            reactContext.startActivity(launchIntent);
            promise.resolve(packageName);
        } catch (Exception e) {
            promise.reject(ERROR_INVALID_ACTIVITY, e);
        }
    }

    /**
     * Sends a fixed message of 1, a bare change signal; JS must call getApps again to see the new
     * list.
     */
    public void onInstalledPackageChange() {
        WritableMap payload = Arguments.createMap();
        payload.putInt("message", 1);
        getEmitter().emit("onInstalledAppsEvent", payload);
    }

    @ReactMethod
    public void requestLauncherPermission(Promise promise) {
        RoleManager roleManager = (RoleManager) this.reactContext.getSystemService(
                Context.ROLE_SERVICE);

        // RoleManager is only available from Android Q on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            promise.resolve(false);
            return;
        }

        try {
            if (roleManager.isRoleAvailable(RoleManager.ROLE_HOME)) {
                Intent roleRequestIntent = roleManager.createRequestRoleIntent(
                        RoleManager.ROLE_HOME);
                // requireNonNull throws when no activity is current, which the catch turns into a
                // rejection; resolving true only means the role request screen was started, not
                // that the role was granted.
                Objects.requireNonNull(getCurrentActivity()).startActivityForResult(
                        roleRequestIntent, 0);
                promise.resolve(true);
            } else {
                promise.resolve(false);
            }
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void setDefaultWallpaper(Promise promise) {
        try {
            // Sets the system wallpaper from a drawable bundled in this app; any exception from
            // WallpaperManager rejects the promise.
            WallpaperManager.getInstance(this.reactContext).setResource(
                    R.drawable.default_orca_wallpaper);
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject(e);
        }

    }

    /**
     * Holds one launchable app's label, package name and icon; toString turns it into the JSON
     * object text that getApps joins.
     */
    private class AppDetail {

        CharSequence label;
        CharSequence name;
        Drawable icon;

        public String toString() {
            Bitmap bitmap;

            // Some drawables report -1 for intrinsic size, so a 1x1 bitmap is used instead; an
            // icon reporting 0 by 48, for example, still yields 1 by 1.
            if (icon.getIntrinsicWidth() <= 0 || icon.getIntrinsicHeight() <= 0) {
                bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            } else {
                bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(),
                        Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(bitmap);
            // Bounds match the bitmap, so the icon is scaled to fill it exactly, a 192 by 192 icon
            // being drawn at full size.
            icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            icon.draw(canvas);

            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality of 100 has no effect on output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            // NO_WRAP leaves out line breaks, which are not allowed inside the JSON string literal
            // built below.
            String iconBase64 = Base64.encodeToString(outStream.toByteArray(), Base64.NO_WRAP);

            // Label and name go through JSONObject.quote to escape quotes and backslashes; base64
            // output needs no escaping, so the icon is inserted between plain quotes.
            return "{\"label\":" + JSONObject.quote(label.toString()) + ",\"name\":" + JSONObject.quote(
                    name.toString()) + ",\"icon\":" + "\"" + iconBase64 + "\"" + "}";
        }
    }

}
