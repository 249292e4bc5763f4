/*
 * Exercises the InstalledApps module through the app's React host, against Robolectric's shadows
 * of the package manager, the application and the role manager. call starts the host before every
 * call, so no test starts it itself. installOther registers one launchable package and a second
 * package with no launcher activity. The tests cover the app list JSON, package info, launching
 * with bounds, install broadcasts, launcher state with the monitor service, the home role request,
 * the wallpaper and string lookup.
 */
package com.jalrilin.slate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.app.role.RoleManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;

import com.facebook.react.ReactHost;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class InstalledAppsModuleTest {
    private static final String OTHER = "com.other.app";
    private final Application app = RuntimeEnvironment.getApplication();
    private final ReactHost host = ((MainApplication) app).getReactHost();
    private final ShadowPackageManager pm = shadowOf(app.getPackageManager());
    private final ShadowApplication shadowApp = shadowOf(app);

    private PromiseImpl call(String method, Object... args) {
        host.start();
        return host.callJsWithPromise("InstalledApps", method, args);
    }

    /**
     * The first package gets a version, install times and a label containing quotes.
     * com.other.library has no launcher activity and must stay off the app list.
     */
    private void installOther() {
        PackageInfo info = new PackageInfo();
        info.packageName = OTHER;
        info.versionName = "2.1";
        info.versionCode = 21;
        info.firstInstallTime = 1000;
        info.lastUpdateTime = 2000;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = OTHER;
        // The quotes check that the label survives JSON escaping.
        info.applicationInfo.nonLocalizedLabel = "Other \"App\"";
        pm.installPackage(info);
        ComponentName main = new ComponentName(OTHER, OTHER + ".Main");
        pm.addActivityIfNotPresent(main);
        // MAIN together with LAUNCHER is what makes the activity launchable.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
        pm.addPackage("com.other.library");
    }

    @Test
    public void listsLaunchableAppsAsJson() throws Exception {
        installOther();
        // getApps resolves a JSON string, not a bridge array.
        JSONArray apps = new JSONArray((String) call("getApps").getValue());
        JSONObject other = null;
        for (int i = 0; i < apps.length(); i++) {
            assertTrue(!apps.getJSONObject(i).getString("name").equals("com.other.library"));
            if (apps.getJSONObject(i).getString("name").equals(OTHER)) other = apps.getJSONObject(i);
        }
        assertEquals("Other \"App\"", other.getString("label"));
        // The icon is base64 of a PNG file: bytes 1 to 3 of every PNG file spell "PNG".
        byte[] png = Base64.decode(other.getString("icon"), Base64.DEFAULT);
        assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
    }

    @Test
    public void givesPackageInfo() {
        installOther();
        ReadableMap info = (ReadableMap) call("getPackageInfo", OTHER).getValue();
        assertEquals("2.1", info.getString("versionName"));
        // Numbers arrive as doubles, so versionCode 21 reads as 21.0, compared with zero
        // tolerance.
        assertEquals(21.0, info.getDouble("versionCode"), 0);
        assertEquals(1000.0, info.getDouble("firstInstallTime"), 0);
        assertEquals(2000.0, info.getDouble("lastUpdateTime"), 0);
        ReadableMap own = (ReadableMap) call("getCurrentPackageInfo").getValue();
        assertEquals(BuildConfig.VERSION_NAME, own.getString("versionName"));
        assertEquals(BuildConfig.VERSION_CODE, own.getDouble("versionCode"), 0);
        assertTrue(call("getPackageInfo", "com.not.installed").isRejected());
    }

    @Test
    public void launchesAnAppWithItsBounds() {
        installOther();
        // The arguments after the package are top, right, bottom and left, so 10, 300, 400, 20
        // give the Rect with left 20, top 10, right 300 and bottom 400.
        assertEquals(OTHER, call("launchApplication", OTHER, 10, 300, 400, 20).getValue());
        Intent started = shadowApp.getNextStartedActivity();
        assertEquals(OTHER, started.getComponent().getPackageName());
        assertEquals(new Rect(20, 10, 300, 400), started.getSourceBounds());
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(InstalledAppsModule.ERROR_INVALID_ACTIVITY,
                call("launchApplication", "com.not.installed", 0, 0, 0, 0).getCode());
    }

    @Test
    public void reportsInstallAndRemoveBroadcasts() {
        // Registers the receiver. The added and removed broadcasts should then give exactly one
        // onInstalledAppsEvent each.
        assertEquals(true, call("bindInstallListeners").getValue());
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + OTHER)));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + OTHER)));
        shadowOf(Looper.getMainLooper()).idle();
        int events = 0;
        for (ReactContext.EmittedEvent event : host.getEmittedEvents()) {
            if (event.getName().equals("onInstalledAppsEvent")) {
                // The message is 1 for every action, since the receiver passes no detail of the
                // change.
                assertEquals(1, ((ReadableMap) event.getData()).getInt("message"));
                events++;
            }
        }
        assertEquals(2, events);
    }

    @Test
    public void launcherStateStartsAndStopsTheMonitorService() {
        // The monitor service belongs to another package and only exists once
        // addServiceIfNotPresent runs below.
        ComponentName monitor = new ComponentName("com.slateupdater", "com.slateupdater.MonitorService");
        assertEquals(false, call("getIsCurrentApplicationLauncher").getValue());
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        // A preferred HOME activity that points at MainActivity makes this app the launcher.
        app.getPackageManager().addPreferredActivity(home, IntentFilter.MATCH_CATEGORY_EMPTY, null,
                new ComponentName(app, MainActivity.class));
        assertEquals(true, call("getIsCurrentApplicationLauncher").getValue());
        // While the monitor service is not installed, being the launcher starts no service.
        assertNull(shadowApp.getNextStartedService());

        pm.addServiceIfNotPresent(monitor);
        assertEquals(true, call("getIsCurrentApplicationLauncher").getValue());
        // Once the service exists, the same query starts it. Clearing the preference then makes
        // the app no longer the launcher and stops the service.
        assertEquals(monitor, shadowApp.getNextStartedService().getComponent());
        app.getPackageManager().clearPackagePreferredActivities(app.getPackageName());
        assertEquals(false, call("getIsCurrentApplicationLauncher").getValue());
        assertEquals(monitor, shadowApp.getNextStoppedService().getComponent());
    }

    @Test
    public void requestsTheHomeRoleFromTheActivity() {
        shadowOf(app.getSystemService(RoleManager.class)).addAvailableRole(RoleManager.ROLE_HOME);
        // With no activity yet, the request rejects. After setup, it starts the role request for a
        // result from that activity.
        assertTrue(call("requestLauncherPermission").isRejected());
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(true, call("requestLauncherPermission").getValue());
        assertEquals(RoleManager.ACTION_REQUEST_ROLE,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        shadowOf(app.getSystemService(RoleManager.class)).removeAvailableRole(RoleManager.ROLE_HOME);
        // With the home role unavailable, the request resolves false instead of rejecting.
        assertEquals(false, call("requestLauncherPermission").getValue());
    }

    /** Robolectric's own WallpaperManager shadow names an API 36 class, so it fails on sdk 35. */
    @Implements(WallpaperManager.class)
    public static class WallpaperShadow {
        /**
         * Keeps the last resource id passed in, so the test can check it.
         */
        static int resource;

        @Implementation
        protected int setResource(int resid, int which) {
            resource = resid;
            return 1;
        }
    }

    @Test
    @Config(shadows = WallpaperShadow.class)
    public void setsTheWallpaperAndReadsManifestKeys() throws Exception {
        assertEquals(true, call("setDefaultWallpaper").getValue());
        assertEquals(R.drawable.default_orca_wallpaper, WallpaperShadow.resource);
        // Opening the recorded id as a raw resource shows that it names a real resource.
        app.getResources().openRawResource(WallpaperShadow.resource).close();
        // app_name is found and an unknown key rejects.
        assertEquals("Slate", call("getManifestKey", "app_name").getValue());
        assertTrue(call("getManifestKey", "no_such_key").isRejected());
    }
}
