/*
 * Drives the BatteryStatus module through the app's React host under Robolectric. It fakes battery
 * state with sticky ACTION_BATTERY_CHANGED broadcasts and shadowed BatteryManager properties, and
 * CPU usage with a fake hardware properties binder. get returns a resolved value, or the code of a
 * rejection, so a single assertEquals covers both outcomes. Broadcasts reach receivers only when
 * the main looper is idled, so each send is followed by an idle before anything is read.
 */
package com.jalrilin.slate;

import static android.os.BatteryManager.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.CpuUsageInfo;
import android.os.IHardwarePropertiesManager;
import android.os.Looper;

import com.facebook.react.ReactHost;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReadableArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowServiceManager;

@RunWith(RobolectricTestRunner.class)
public class BatteryStatusModuleTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ReactHost host = ((MainApplication) app).getReactHost();

    private Object get(String method) {
        // The promise is read right after the call, with no wait, so these checks expect the
        // module to settle it at once.
        PromiseImpl p = host.callJsWithPromise("BatteryStatus", method);
        return p.isResolved() ? p.getValue() : p.getCode();
    }

    private void battery(int level, int status, int plugged) {
        // Scale is always 200, so level 150 gives 75 percent. The fixed extras always give
        // overheat, Li-ion, 31.5 degrees and 4.17 volts.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(EXTRA_LEVEL, level).putExtra(EXTRA_SCALE, 200)
                .putExtra(EXTRA_STATUS, status).putExtra(EXTRA_PLUGGED, plugged)
                .putExtra(EXTRA_HEALTH, BATTERY_HEALTH_OVERHEAT)
                .putExtra(EXTRA_TECHNOLOGY, "Li-ion")
                .putExtra(EXTRA_TEMPERATURE, 315).putExtra(EXTRA_VOLTAGE, 4170));
        // Runs the queued receiver calls. Until this runs, the receiver has not seen the
        // broadcast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void readsTheStickyBatteryBroadcast() {
        android.os.BatteryManager bm = app.getSystemService(android.os.BatteryManager.class);
        // The properties are set before the broadcast because the receiver reads them only when a
        // battery broadcast arrives.
        shadowOf(bm).setIntProperty(BATTERY_PROPERTY_CAPACITY, 81);
        shadowOf(bm).setIntProperty(BATTERY_PROPERTY_CURRENT_AVERAGE, -1200);
        shadowOf(bm).setIntProperty(BATTERY_PROPERTY_CURRENT_NOW, 900);
        // Sent before the host starts, so the reading can only come from the sticky broadcast that
        // is delivered when the receiver registers.
        battery(150, BATTERY_STATUS_CHARGING, BATTERY_PLUGGED_USB);
        host.start();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(75f, get("getBatteryPercent"));
        // A Float is expected here even though the receiver's getCapacity returns int.
        assertEquals(81f, get("getCapacity"));
        assertEquals(true, get("getChargingStatus"));
        // The negative average and the positive instant current both pass through unchanged.
        assertEquals(-1200f, get("getCurrentAverage"));
        assertEquals(900f, get("getCurrentNow"));
        assertEquals("overheat", get("getHealthStatus"));
        assertEquals("usb", get("getPluggedStatus"));
        assertEquals("Li-ion", get("getTechnology"));
        assertEquals(31.5f, get("getTemperature"));
        assertEquals(4.17f, get("getVoltage"));
    }

    @Test
    public void rejectsBeforeAReadingAndFollowsPowerBroadcasts() {
        host.start();
        // With no battery broadcast yet, the receiver's IllegalStateException comes back as a
        // rejection with this code.
        assertEquals("ERR_UNEXPECTED_EXCEPTION", get("getBatteryPercent"));
        assertEquals("ERR_UNEXPECTED_EXCEPTION", get("getTemperature"));

        // Full on AC counts as charging, and level 200 over scale 200 is 100.
        battery(200, BATTERY_STATUS_FULL, BATTERY_PLUGGED_AC);
        assertEquals(100f, get("getBatteryPercent"));
        assertEquals(true, get("getChargingStatus"));
        // Power broadcasts are sent non-sticky, and they flip only the charging flag.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, get("getChargingStatus"));
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, get("getChargingStatus"));
        // A new battery broadcast overrides the connected flag: discharging gives false, and
        // plugged 0 gives "unplugged".
        battery(20, BATTERY_STATUS_DISCHARGING, 0);
        assertEquals(false, get("getChargingStatus"));
        assertEquals("unplugged", get("getPluggedStatus"));
    }

    @Test
    public void keepsReadingAfterTheActivityPausesAndResumes() {
        // setup creates, starts and resumes the activity. The repeated pause and resume come
        // before any reading is taken.
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
        activity.pause().resume().pause().resume();
        battery(50, BATTERY_STATUS_DISCHARGING, 0);
        // Level 50 over scale 200 gives 25.
        assertEquals(25f, get("getBatteryPercent"));
        activity.pause();
        // Sent while paused. Reading 50 after resume shows that the value still arrives, whether
        // the receiver stayed registered or got the sticky broadcast when it registered again.
        battery(100, BATTERY_STATUS_DISCHARGING, 0);
        activity.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(50f, get("getBatteryPercent"));
    }

    @Test
    public void cpuUsageComesFromHardwareProperties() {
        // Each CpuUsageInfo carries an active and a total value, which should come back as one map
        // per core, in the same order.
        CpuUsageInfo[] usages = {new CpuUsageInfo(3, 10), new CpuUsageInfo(7, 20)};
        // The fake binder is registered under the hardware properties service name before the host
        // starts, so the module's CPU query gets these two entries.
        ShadowServiceManager.addBinderService(Context.HARDWARE_PROPERTIES_SERVICE,
                IHardwarePropertiesManager.class, new IHardwarePropertiesManager.Default() {
                    @Override
                    public CpuUsageInfo[] getCpuUsages(String callingPackage) {
                        return usages;
                    }
                });
        host.start();
        ReadableArray cores = (ReadableArray) get("getCpuUsage");
        assertEquals(2, cores.size());
        assertEquals(3, cores.getMap(0).getInt("active"));
        assertEquals(10, cores.getMap(0).getInt("total"));
        assertEquals(7, cores.getMap(1).getInt("active"));
        assertEquals(20, cores.getMap(1).getInt("total"));
    }
}
