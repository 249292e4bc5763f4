/*
 * Drives the Updater native module through the React host under Robolectric and checks what each
 * call leaves behind: promise values and error codes, emitted events, started activities, package
 * installer sessions, secure settings, reboot reasons and gesture exclusion rectangles. Every test
 * goes through call, which starts the host and returns the PromiseImpl for inspection. lastEvent
 * reads the newest emitted event, and activity creates a resumed MainActivity for calls that need
 * one. The update engine is absent unless a test registers a fake binder service for it, so the
 * OTA tests split into an unavailable path and a callback-driven one.
 */
package com.jalrilin.slate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.os.Build;
import android.os.IUpdateEngine;
import android.os.IUpdateEngineCallback;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;

import com.facebook.react.ReactHost;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpdaterModuleTest {
    /**
     * Package of the app being returned to; it resolves only once exitsAndReturnsToAnotherApp
     * registers its launcher activity with the shadow package manager.
     */
    private static final String OTHER = "com.other.app";
    private final Application app = RuntimeEnvironment.getApplication();
    private final ReactHost host = ((MainApplication) app).getReactHost();

    /**
     * Starts the host before every call, so tests can call the module at any point, even before an
     * activity exists; the returned PromiseImpl is read for its value, code, message or rejection.
     */
    private PromiseImpl call(String method, Object... args) {
        host.start();
        return host.callJsWithPromise("Updater", method, args);
    }

    /**
     * Builds MainActivity through create, start and resume so that methods needing a current
     * activity have one; checksPlayServices shows the same calls rejecting before this runs.
     */
    private Activity activity() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Reads only the newest event and fails on a name mismatch; with no events at all, get(-1)
     * throws.
     */
    private ReadableMap lastEvent(String name) {
        List<ReactContext.EmittedEvent> events = host.getEmittedEvents();
        ReactContext.EmittedEvent event = events.get(events.size() - 1);
        assertEquals(name, event.getName());
        return (ReadableMap) event.getData();
    }

    /**
     * Written into the app's cache directory; Files.write creates the file or truncates an
     * existing one, so tests may reuse a name.
     */
    private File tempFile(String name, byte[] bytes) throws Exception {
        File file = new File(app.getCacheDir(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    @Test
    public void exitsAndReturnsToAnotherApp() {
        ComponentName main = new ComponentName(OTHER, OTHER + ".Main");
        // Without both the activity and its MAIN/LAUNCHER filter the package has no launch intent,
        // and both calls would reject as for an uninstalled package.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        String[] methods = {"exitToExternalApplication", "returnToExternalApplication"};
        int[] fades = {R.anim.activity_fade_out, R.anim.activity_fade_out_fast};
        // Runs both methods through the same checks; each has its own exit fade, so index 0
        // expects activity_fade_out and index 1 activity_fade_out_fast.
        for (int i = 0; i < 2; i++) {
            // A new activity on each pass, since the previous one is already finishing.
            Activity activity = activity();
            assertEquals(OTHER, call(methods[i], OTHER).getValue());
            assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
            assertEquals(fades[i], shadowOf(activity).getPendingTransitionExitAnimationResourceId());
            assertTrue(activity.isFinishing());
            // A package with no launcher entry rejects instead of finishing anything.
            assertTrue(call(methods[i], "com.not.installed").isRejected());
        }
    }

    @Test
    public void installsAnApkThroughASession() throws Exception {
        // 40000 zero bytes are enough to stream into a session; their content is not checked on
        // this path.
        File apk = tempFile("app.apk", new byte[40000]);
        // The promise resolves with the path once the session is committed, while the commit
        // itself is reported as an event.
        assertEquals(apk.getPath(), call("installPackage", apk.getPath()).getValue());
        ReadableMap event = lastEvent("onPackageInstallerEvent");
        assertEquals(-2, event.getInt("status"));
        assertEquals("Commit", event.getString("message"));

        PackageInstaller installer = app.getPackageManager().getPackageInstaller();
        // The shadow reports a result only after being told the session succeeded; the result
        // arrives as an activity start to MainActivity carrying the installed action.
        shadowOf(installer).setSessionSucceeds(installer.getAllSessions().get(0).getSessionId());
        Intent status = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(app, MainActivity.class), status.getComponent());
        assertEquals("com.jalrilin.slate.apis.content.SESSION_API_PACKAGE_INSTALLED", status.getAction());

        // An APK that cannot be read rejects and abandons its session.
        int sessions = installer.getAllSessions().size();
        assertTrue(call("installPackage", new File(app.getCacheDir(), "missing.apk").getPath()).isRejected());
        // The count was taken after the first install, so it already includes that session; the
        // failing call must leave it unchanged.
        assertEquals(sessions, installer.getAllSessions().size());
    }

    @Test
    public void otaCallsRejectWithoutUpdateEngine() throws Exception {
        // 100 zero bytes are not a valid package, but only the file's existence and deletion
        // matter here.
        File zip = tempFile("ota.zip", new byte[100]);
        PromiseImpl apply = call("applyOtaPackage", zip.getPath());
        assertEquals("OtaApplyError", apply.getCode());
        assertEquals("UpdateEngine is unavailable", apply.getMessage());
        // The package is deleted even though applying was never attempted.
        assertFalse(zip.exists());
        assertEquals("UpdateEngine is unavailable", call("cancelOtaUpdate").getMessage());
        // Without an engine there is no status, so the state map leaves out statusCode instead of
        // holding a default.
        assertFalse(((ReadableMap) call("getOtaUpdateState").getValue()).hasKey("statusCode"));
        assertEquals("OtaLogcatError", call("captureOtaUpdateLogcat").getCode());

        ReadableMap info = (ReadableMap) call("getDisplayInfo").getValue();
        assertEquals(15, info.getInt("androidVersion"));
        assertEquals(Build.DISPLAY, info.getString("buildNumber"));
        // rebootDevice resolves true and passes "ota-update" as the reason, which the shadow
        // PowerManager records.
        assertEquals(true, call("rebootDevice").getValue());
        assertEquals("ota-update",
                shadowOf(app.getSystemService(PowerManager.class)).getRebootReasons().get(0));
    }

    @Test
    public void otaProgressFollowsUpdateEngine() throws Exception {
        // One-element arrays let the anonymous service record the callback and the cancel, because
        // captured locals must be effectively final.
        IUpdateEngineCallback[] bound = new IUpdateEngineCallback[1];
        boolean[] cancelled = new boolean[1];
        // Registering a binder under this name makes the update engine available; bind captures
        // the module's callback so the test can feed status updates into it.
        ShadowServiceManager.addBinderService("android.os.UpdateEngineService",
                IUpdateEngine.class, new IUpdateEngine.Default() {
                    @Override
                    public boolean bind(IUpdateEngineCallback callback) {
                        bound[0] = callback;
                        return true;
                    }

                    @Override
                    public void cancel() {
                        cancelled[0] = true;
                    }
                });
        File zip = tempFile("ota.zip", new byte[100]);
        PromiseImpl apply = call("applyOtaPackage", zip.getPath());
        // Verification starts (status 1) and fails: the file is not signed.
        assertEquals("OtaApplyError", apply.getCode());
        // Even the failing apply has bound the callback and reported its first status; the loop
        // below depends on bound[0] being set.
        assertEquals(1, lastEvent("onOtaUpdateEvent").getInt("statusCode"));
        assertFalse(zip.exists());

        // Each row is statusCode, reported progress and expected progress. Under status 5, 0.3
        // becomes 0.6, 0.7 is held at 0.99 and −1 becomes 0, while under status 3, 0.25 passes
        // through as 0.25.
        float[][] updates = {{5, 0.3f, 0.6f}, {5, 0.7f, 0.99f}, {5, -1f, 0f}, {3, 0.25f, 0.25f}};
        for (float[] update : updates) {
            bound[0].onStatusUpdate((int) update[0], update[1]);
            ReadableMap event = lastEvent("onOtaUpdateEvent");
            assertEquals("status", event.getString("eventType"));
            assertEquals((int) update[0], event.getInt("statusCode"));
            assertEquals(update[2], event.getDouble("progress"), 1e-6);
        }
        int events = host.getEmittedEvents().size();
        // Completion code 0 emits no event; code 20 emits a status 7 event, after which the stored
        // state reports progress 1.0.
        bound[0].onPayloadApplicationComplete(0);
        assertEquals(events, host.getEmittedEvents().size());
        bound[0].onPayloadApplicationComplete(20);
        assertEquals(7, lastEvent("onOtaUpdateEvent").getInt("statusCode"));
        ReadableMap state = (ReadableMap) call("getOtaUpdateState").getValue();
        assertEquals(7, state.getInt("statusCode"));
        assertEquals(1.0, state.getDouble("progress"), 0);

        // The cancel reaches the fake engine, and the call resolves true.
        assertEquals(true, call("cancelOtaUpdate").getValue());
        assertTrue(cancelled[0]);
    }

    @Test
    public void checksPlayServices() {
        // Both Play services calls reject with ActivityError until an activity exists.
        assertEquals("ActivityError", call("checkForGMSUpdate").getCode());
        assertEquals("ActivityError", call("showNotificationForGMSUpdate").getCode());
        activity();
        // Play services are not installed here: the user can resolve that.
        assertEquals(true, call("checkForGMSUpdate").getValue());
        assertEquals(true, call("showNotificationForGMSUpdate").getValue());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void setsExtraDimGestureExclusionAndIsAvailable() throws Exception {
        // A level of 150 is stored as 100. Disabling with 30 writes no level, so 100 stays and
        // only activated drops to 0. A level of −5 is stored as 0.
        assertEquals(true, call("setExtraDim", true, 150).getValue());
        assertEquals(100, Settings.Secure.getInt(app.getContentResolver(), "reduce_bright_colors_level"));
        assertEquals(1, Settings.Secure.getInt(app.getContentResolver(), "reduce_bright_colors_activated"));
        call("setExtraDim", false, 30);
        assertEquals(100, Settings.Secure.getInt(app.getContentResolver(), "reduce_bright_colors_level"));
        assertEquals(0, Settings.Secure.getInt(app.getContentResolver(), "reduce_bright_colors_activated"));
        call("setExtraDim", true, -5);
        assertEquals(0, Settings.Secure.getInt(app.getContentResolver(), "reduce_bright_colors_level"));

        // Rejects without an activity, since the rectangles are set on its content view.
        assertTrue(call("setSystemGestureExclusionRectangles", true).isRejected());
        View content = activity().findViewById(android.R.id.content);
        assertEquals(true, call("setSystemGestureExclusionRectangles", true).getValue());
        // Enabling gives four rectangles and disabling gives two; the API 29 call below must leave
        // those two untouched.
        assertEquals(4, content.getSystemGestureExclusionRects().size());
        assertEquals(true, call("setSystemGestureExclusionRectangles", false).getValue());
        assertEquals(2, content.getSystemGestureExclusionRects().size());
        // API 29 has no maximum window size: the call resolves false and changes nothing.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        PromiseImpl older = call("setSystemGestureExclusionRectangles", true);
        // SDK_INT goes back to 35 right after the call and before any assertion can fail, so later
        // calls in this test run as on 35.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        assertEquals(false, older.getValue());
        assertEquals(2, content.getSystemGestureExclusionRects().size());

        // isAvailable returns a plain value rather than a promise, so it goes through callJs.
        assertEquals(true, host.callJs("Updater", "isAvailable"));
    }
}
