/*
 * Tests the Knox bridge by calling its methods through MainApplication's React host, the way
 * JavaScript calls them. It then reads back what the host recorded: onKnoxEvent and onKeyDown
 * events, plus Robolectric's device policy, lock task, broadcast and content resolver state. setUp
 * resets the kiosk and screen wakeup settings, which outlive each test. It then launches a fresh
 * MainActivity, so every test starts with no active admin. The call helper idles the main looper
 * after each call, so work posted there has settled before the asserts. Events pile up across
 * calls within a test, so several tests check them by position or by slicing the list.
 */
package com.jalrilin.slate;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;

import com.facebook.react.ReactHost;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.samsung.android.knox.custom.CustomDeviceManager;
import com.samsung.android.knox.custom.ProKioskManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Knox bridge's jobs, called as JavaScript calls them through MainApplication's host. */
@RunWith(RobolectricTestRunner.class)
public class KnoxBridgeModuleTest {
    /**
     * Module name used by callJsWithPromise, callJs and getNativeModule alike.
     */
    private static final String KNOX = "KnoxBridge";
    /**
     * The licence result action, which unknownLicenceCodesNameTheCodeAndTheDetail broadcasts by
     * hand to feed the bridge a result of its own.
     */
    private static final String LICENSE_STATUS =
            "com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS";
    /**
     * The hard key action, used both for the broadcasts the tests send and for the filter
     * HwButtonReceiver is registered with.
     */
    private static final String HARD_KEY = "com.samsung.android.knox.intent.action.HARD_KEY_PRESS";
    /**
     * The error text carried by message 6 when the licence is refused; every licence attempt in
     * this suite ends with it after "Activation in progress...".
     */
    private static final String INVALID = "Knox licence activation failed: invalid licence.";

    /**
     * Taken from the CustomDeviceManager singleton, so every test shares this one manager; setUp
     * puts its kiosk state back to off.
     */
    private final ProKioskManager kiosk = CustomDeviceManager.getInstance().getProKioskManager();
    private Application app;
    private ActivityController<MainActivity> controller;
    private Activity activity;
    private ReactHost host;
    private ComponentName admin;

    @Before
    public void setUp() {
        // The stand-in device lives as long as the process: start each test from its defaults.
        kiosk.setProKioskState(false, "confirm");
        // Reset as well, so that deviceSettingsReachTheDevice reads back only the value its own
        // setter wrote.
        CustomDeviceManager.getInstance().getSettingsManager().setScreenWakeupOnPowerState(false);
        // setup() runs create, start and resume, which starts the React host; it must come before
        // getReactHost below.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        app = RuntimeEnvironment.getApplication();
        host = ((MainApplication) app).getReactHost();
        // The admin component in the app's package: compared with the EXTRA_DEVICE_ADMIN extra and
        // marked active by makeAdminActive.
        admin = new ComponentName(app, AdminReceiver.class);
    }

    /**
     * Idling the main looper runs what the bridge posted there, but a promise that waits for an
     * activity result, as kb_activateAdmin does, stays unsettled until that result is delivered.
     */
    private PromiseImpl call(String method, Object... args) {
        PromiseImpl promise = host.callJsWithPromise(KNOX, method, args);
        shadowOf(getMainLooper()).idle();
        return promise;
    }

    private void makeAdminActive() {
        // Must come before kb_startKnox in a test that expects licence activation: without an
        // active admin, startKnox emits neither the admin event 3 nor any licence events.
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(admin);
    }

    /** Each onKnoxEvent as "message" or "message error". */
    private List<String> knoxEvents() {
        // Only onKnoxEvent events are kept. For example, message 6 with error INVALID becomes "6
        // Knox licence activation failed: invalid licence.", and message 4 with no error key stays
        // "4".
        List<String> events = new ArrayList<>();
        for (ReactContext.EmittedEvent event : host.getEmittedEvents()) {
            if (!event.getName().equals("onKnoxEvent")) continue;
            ReadableMap map = (ReadableMap) event.getData();
            events.add(map.getInt("message") + (map.hasKey("error") ? " " + map.getString("error") : ""));
        }
        return events;
    }

    private List<Integer> keyDowns() {
        List<Integer> keys = new ArrayList<>();
        // Keycodes of onKeyDown events, in the order the host recorded them.
        for (ReactContext.EmittedEvent event : host.getEmittedEvents()) {
            if (event.getName().equals("onKeyDown")) keys.add(((ReadableMap) event.getData()).getInt("keycode"));
        }
        return keys;
    }

    /** The ACTION_ADD_DEVICE_ADMIN request started for a result, if any (skipping permission requests). */
    private ShadowActivity.IntentForResult adminRequest() {
        ShadowActivity.IntentForResult request;
        // Each read removes a request from the activity's queue, so a second call finds only
        // requests started since the first; a null ends the loop once the queue is empty.
        while ((request = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN.equals(request.intent.getAction())) return request;
        }
        return null;
    }

    private int lockTaskState() {
        // Read from ActivityManager, so it reports the lock task state the whole app is in.
        return app.getSystemService(ActivityManager.class).getLockTaskModeState();
    }

    @Test
    public void startKnoxReadsKioskAndAdminThenStartsTheLicence() {
        // Kiosk on before the start, so startKnox reads it as on: it emits 10 and locks the task.
        kiosk.setProKioskState(true, "confirm");
        makeAdminActive();

        // Resolves true even though the licence is then refused.
        assertEquals(true, call("kb_startKnox").getValue());

        // Knox available, the device's kiosk followed by the lock task, admin active, licence refused.
        assertEquals(Arrays.asList("1", "10", "3", "6 Activation in progress...", "4", "6 " + INVALID),
                knoxEvents());
        // Locked only because the kiosk state read as on at start.
        assertEquals(ActivityManager.LOCK_TASK_MODE_LOCKED, lockTaskState());
        // An active admin needs no request.
        assertEquals(true, call("kb_activateAdmin").getValue());
        // null because no ACTION_ADD_DEVICE_ADMIN request was started.
        assertNull(adminRequest());
    }

    @Test
    public void activateAdminAsksAndroidAndResolvesOnTheResult() {
        call("kb_startKnox");
        // 1 for Knox available, then 9 because the kiosk is off.
        assertEquals(Arrays.asList("1", "9"), knoxEvents()); // no admin yet: no licence either

        // Left pending: it settles only when the admin request's result comes back.
        PromiseImpl promise = call("kb_activateAdmin");
        ShadowActivity.IntentForResult request = adminRequest();
        // The request names AdminReceiver's component as the admin to enable.
        assertEquals(admin, request.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        // Delivering RESULT_OK and then idling lets the bridge resolve the promise and start the
        // licence.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        shadowOf(getMainLooper()).idle();

        assertEquals(true, promise.getValue());
        // Positions 2 to 5 skip startKnox's "1" and "9": admin now active, licence in progress, 4,
        // then refused.
        assertEquals(Arrays.asList("3", "6 Activation in progress...", "4", "6 " + INVALID),
                knoxEvents().subList(2, 6));
    }

    @Test
    public void adminRequestNeedsKnoxAndACancelResolvesFalse() {
        // Before kb_startKnox the bridge resolves false and starts no request.
        assertEquals(false, call("kb_activateAdmin").getValue());
        assertNull(adminRequest());

        call("kb_startKnox");
        PromiseImpl promise = call("kb_activateAdmin");
        // A cancelled request resolves false and emits 2, and no licence activation is sent.
        shadowOf(activity).receiveResult(adminRequest().intent, Activity.RESULT_CANCELED, null);
        shadowOf(getMainLooper()).idle();

        assertEquals(false, promise.getValue());
        assertEquals(Arrays.asList("1", "9", "2"), knoxEvents());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty()); // no licence activation

        // Without an activity the request is rejected, and the next one is asked again.
        shadowOf(app).grantPermissions("com.samsung.android.knox.permission.KNOX_NDA_DEVICE_SETTINGS_RT");
        // Destroying the activity leaves the bridge with no current activity.
        controller.pause().stop().destroy();
        // The promise is rejected with this code instead of resolving.
        assertEquals("E_INVALID_ACTIVITY", call("kb_activateAdmin").getCode());
        // The field is reassigned so that adminRequest reads the new activity's queue.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        call("kb_activateAdmin");
        // A new request is started, so the rejected one left nothing behind that blocks it.
        assertNotNull(adminRequest());
    }

    @Test
    public void adminReceiverLogsEnableAndDisable() {
        // The intents name the admin component explicitly, so AdminReceiver gets them; idling
        // delivers both.
        app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(admin));
        app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED).setComponent(admin));
        shadowOf(getMainLooper()).idle();

        List<String> logged = new ArrayList<>();
        // Only entries under the "AdminReceiver" tag, in logging order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdminReceiver")) logged.add(item.msg);
        assertEquals(Arrays.asList("Device admin enabled", "Device admin disabled"), logged);
    }

    @Test
    public void forcedLicenceIsRefusedAndStoredAsInactive() {
        // Without an active admin and a started bridge, forcing sends no licence broadcast.
        call("kb_forceActivateKnoxLicense");
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

        makeAdminActive();
        call("kb_startKnox");
        // Clearing the preferences ensures that any "licenseActive" entry found later was written
        // by the forced activation.
        activity.getPreferences(Context.MODE_PRIVATE).edit().clear().commit();
        // Events so far, so that only the forced call's events are sliced out below.
        int before = knoxEvents().size();

        PromiseImpl promise = call("kb_forceActivateKnoxLicense");

        assertEquals(false, promise.getValue());
        assertTrue(activity.getPreferences(Context.MODE_PRIVATE).contains("licenseActive"));
        // The default is true, so reading false proves a false was stored.
        assertFalse(activity.getPreferences(Context.MODE_PRIVATE).getBoolean("licenseActive", true));
        List<String> events = knoxEvents().subList(before, knoxEvents().size());
        // Only the first three are compared, since the forced call may emit more after them.
        assertEquals(Arrays.asList("6 Activation in progress...", "4", "6 " + INVALID), events.subList(0, 3));
    }

    @Test
    public void unknownLicenceCodesNameTheCodeAndTheDetail() {
        makeAdminActive();
        call("kb_startKnox");

        // Code 999 gets no message of its own: the event joins the code with the status extra,
        // giving "Knox licence error 999: server busy".
        app.sendBroadcast(new Intent(LICENSE_STATUS)
                .putExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_ERROR_CODE", 999)
                .putExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_STATUS", "server busy"));
        shadowOf(getMainLooper()).idle();

        List<String> events = knoxEvents();
        // Only the last event is checked, as startKnox's events come before it.
        assertEquals("6 Knox licence error 999: server busy", events.get(events.size() - 1));
    }

    @Test
    public void hardKeysStayOffWhileTheLicenceIsRefused() {
        makeAdminActive();
        call("kb_startKnox");

        // With the licence refused, nothing handles the key: there is no 8 event and no onKeyDown.
        app.sendBroadcast(new Intent(HARD_KEY)
                .putExtra("com.samsung.android.knox.intent.extra.KEY_CODE", KeyEvent.KEYCODE_POWER));
        shadowOf(getMainLooper()).idle();

        assertFalse(knoxEvents().contains("8"));
        assertTrue(keyDowns().isEmpty());
    }

    @Test
    public void hwButtonReceiverSendsKnownKeysAndKeepsAppSwitchToItself() {
        // Behind the licence: the receiver as activateHardKeys registers it.
        HwButtonReceiver receiver = new HwButtonReceiver();
        // The receiver sends keys to JavaScript through the bridge module the host created.
        receiver.setMainModuleHandler((KnoxBridgeModule) host.getCurrentReactContext().getNativeModule(KNOX));
        IntentFilter filter = new IntentFilter(HARD_KEY);
        // The highest priority, so this receiver gets each ordered broadcast before the listener
        // below.
        filter.setPriority(Integer.MAX_VALUE);
        app.registerReceiver(receiver, filter);
        List<Integer> later = new ArrayList<>();
        // A lower-priority listener that records each key still delivered after HwButtonReceiver
        // has seen it.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                later.add(intent.getIntExtra("com.samsung.android.knox.intent.extra.KEY_CODE", 0));
            }
        }, new IntentFilter(HARD_KEY));

        List<Integer> keys = Arrays.asList(KeyEvent.KEYCODE_POWER, KeyEvent.KEYCODE_HOME,
                KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_APP_SWITCH, KeyEvent.KEYCODE_VOLUME_UP);
        for (int key : keys) {
            // Sent as ordered broadcasts, so a receiver can stop delivery to the ones after it.
            app.sendOrderedBroadcast(new Intent(HARD_KEY)
                    .putExtra("com.samsung.android.knox.intent.extra.KEY_CODE", key), null);
            shadowOf(getMainLooper()).idle();
        }

        // The first four keys reach JavaScript as onKeyDown, and VOLUME_UP does not.
        assertEquals(keys.subList(0, 4), keyDowns());
        // Only APP_SWITCH is missing here, so the receiver stops that key alone; the others,
        // VOLUME_UP included, still reach later receivers.
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_POWER, KeyEvent.KEYCODE_HOME,
                KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_VOLUME_UP), later);
    }

    @Test
    public void proKioskEntersAndExitsWithTheLockTask() {
        PromiseImpl enter = call("kb_enterProKioskMode");
        // result 0 on entry; the kiosk state and the lock task change together.
        assertEquals(0, ((ReadableMap) enter.getValue()).getInt("result"));
        assertTrue(kiosk.getProKioskState());
        assertEquals(ActivityManager.LOCK_TASK_MODE_LOCKED, lockTaskState());

        PromiseImpl exit = call("kb_exitProKioskMode");
        assertTrue(((ReadableMap) exit.getValue()).getBoolean("ok"));
        // The exit map has both ok true and result 0.
        assertEquals(0, ((ReadableMap) exit.getValue()).getInt("result"));
        assertFalse(kiosk.getProKioskState());
        assertEquals(ActivityManager.LOCK_TASK_MODE_NONE, lockTaskState());
        // 10 for entering and 9 for leaving, with no other Knox events, as kb_startKnox was never
        // called.
        assertEquals(Arrays.asList("10", "9"), knoxEvents());

        // Out of kiosk mode already, the first attempt settles the call alone.
        assertEquals(0, ((ReadableMap) call("kb_exitProKioskMode").getValue()).getInt("result"));
        // The repeated exit emits 9 again.
        assertEquals(Arrays.asList("10", "9", "9"), knoxEvents());
    }

    @Test
    public void deviceSettingsReachTheDevice() {
        // isAvailable and kb_getLicenseKey return values directly through callJs, with no promise.
        assertEquals(true, host.callJs(KNOX, "isAvailable"));
        assertEquals("YOUR_KNOX_LICENSE_KEY", host.callJs(KNOX, "kb_getLicenseKey"));
        assertEquals(0, call("kb_getApiLevel").getValue());
        call("kb_startKnox");
        // The API level reads 0 until kb_startKnox has run, and 1 after.
        assertEquals(1, call("kb_getApiLevel").getValue());

        assertEquals(true, call("kb_setScreenWakeupOnPowerState", true).getValue());
        assertEquals(true, call("kb_getScreenWakeupOnPowerState").getValue());
        assertEquals("KNOXSTANDIN0",
                ((ReadableMap) call("kb_getSerialNumber").getValue()).getString("serialNumber"));
        assertEquals(true, call("kb_powerOff").getValue());

        // Brightness and touch sensitivity go through the Knox settings content provider, not
        // through the manager.
        assertEquals(true, call("kb_setBrightness", 128).getValue());
        assertTrue(((ReadableMap) call("kb_setTouchSensitivity", false).getValue()).getBoolean("ok"));
        List<ShadowContentResolver.UpdateStatement> updates =
                shadowOf(app.getContentResolver()).getUpdateStatements();
        // Both updates go to the same settings URI; the first is the brightness call.
        assertEquals("content://com.samsung.android.knox.sdk/config/settings", updates.get(0).getUri().toString());
        // The number is stored as the text "128" under the setting's name.
        assertEquals("128", updates.get(0).getContentValues().getAsString("brightness"));
        assertEquals("brightness", updates.get(0).getSelectionArgs()[0]);
        // false is written as "0", and the selection argument names the setting being changed.
        assertEquals("0", updates.get(1).getContentValues().getAsString("touch-sensitivity"));
        assertEquals("touch-sensitivity", updates.get(1).getSelectionArgs()[0]);
        // The device settings permission was requested from the activity by one of these calls.
        assertEquals("com.samsung.android.knox.permission.KNOX_NDA_DEVICE_SETTINGS_RT",
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }
}
