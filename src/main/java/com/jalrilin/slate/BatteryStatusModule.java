/*
 * React Native module, exposed to JavaScript as "BatteryStatus", that answers promise-based
 * queries about the battery and the CPU. initialize() creates a BatteryStatusReceiver, looks up
 * the HardwarePropertiesManager and registers the receiver for power and battery broadcasts. Most
 * query methods then read values held by that receiver, while getCpuUsage asks the manager
 * directly. The receiver is unregistered when the host pauses and registered again when it
 * resumes. Every query either resolves with a value or rejects with ERR_UNEXPECTED_EXCEPTION,
 * wrapping whatever was thrown.
 */
package com.jalrilin.slate;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.CpuUsageInfo;
import android.os.HardwarePropertiesManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class BatteryStatusModule extends ReactContextBaseJavaModule implements LifecycleEventListener {

    /**
     * Kept so the module can register and unregister the receiver and add itself as a lifecycle
     * listener.
     */
    private final ReactApplicationContext reactContext;

    /**
     * Null until initialize() runs, so a query made earlier throws a NullPointerException, which
     * the query's catch turns into a rejection.
     */
    private BatteryStatusReceiver batteryStatusReceiver;
    private HardwarePropertiesManager hardwarePropertiesManager;

    public BatteryStatusModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    /**
     * Reads the first line of a sysfs thermal-zone file, parses it as a float and divides it by
     * 10, so "415" gives 41.5. A missing file raises an IOException, a non-numeric line raises a
     * NumberFormatException, and an empty file gives a null line, which makes Float.valueOf throw.
     */
    private float getCpuTemperatureFromApolloFilesystem() throws IOException, Exception {
        BufferedReader temperatureReader = new BufferedReader(new FileReader("/sys/class/thermal/thermal_zone4/temp"));
        String temperatureLine = temperatureReader.readLine();

        // The reader is closed before parsing, so a malformed value does not leave the file handle
        // open.
        temperatureReader.close();

        Float rawTemperature = Float.valueOf(temperatureLine);

        // Zero or a negative reading is treated as no reading and raises an exception instead of
        // returning 0.
        if (rawTemperature > 0) {
            return rawTemperature / 10;
        } else {
            throw new Exception("Temperature readout not available");
        }
    }

    /**
     * Same steps as the CPU reading, applied to the battery's sysfs temperature file: "312"
     * becomes 31.2, and a non-positive value throws.
     */
    private float getBatteryTemperatureFromApolloFilesystem() throws IOException, Exception {
        BufferedReader temperatureReader = new BufferedReader(new FileReader("/sys/class/power_supply/battery/temp"));
        String temperatureLine = temperatureReader.readLine();

        temperatureReader.close();

        Float rawTemperature = Float.valueOf(temperatureLine);

        if (rawTemperature > 0) {
            return rawTemperature / 10;
        } else {
            throw new Exception("Temperature readout not available");
        }
    }

    /**
     * Registers the receiver for the custom "BatteryStatus" action and three system actions.
     * ACTION_BATTERY_CHANGED is sticky, so the current battery state is delivered as soon as
     * registration completes, without waiting for a change.
     */
    private void loadBatterySection() {
        IntentFilter filter = new IntentFilter("BatteryStatus");

        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);

        this.reactContext.registerReceiver(batteryStatusReceiver, filter);
    }

    @Override
    public String getName() {
        // JavaScript reaches this module under this name, so renaming it breaks every caller.
        return "BatteryStatus";
    }

    @ReactMethod
    public void getBatteryPercent(Promise promise) {
        try {
            Float batteryPercent = batteryStatusReceiver.getBatteryPercent();
            promise.resolve(batteryPercent);
        } catch (Exception e) {
            promise.reject("ERR_UNEXPECTED_EXCEPTION", e);
        }
    }

    @ReactMethod
    public void getCapacity(Promise promise) {
        try {
            int capacity = batteryStatusReceiver.getCapacity();
            // Converted to float so that capacity reaches JavaScript as the same number type as
            // the other readings.
            promise.resolve((float)capacity);
        } catch (Exception e) {
            promise.reject("ERR_UNEXPECTED_EXCEPTION", e);
        }
    }

    @ReactMethod
    public void getChargingStatus(Promise promise) {
        try {
            Boolean chargingStatus = batteryStatusReceiver.getChargingStatus();
            promise.resolve(chargingStatus);
        } catch (Exception e) {
            promise.reject("ERR_UNEXPECTED_EXCEPTION", e);
        }
    }

    @ReactMethod
    public void getCpuUsage(Promise promise) {
        try {
            // Cores whose entry is null are pushed as null instead of being skipped, so index i in
            // the result still refers to core i. For example, [info, null, info] becomes [{active,
            // total}, null, {active, total}]. Active and total are cumulative times, so usage over
            // an interval is the difference between two calls.
            CpuUsageInfo[] cpuUsage = hardwarePropertiesManager.getCpuUsages();
            WritableArray cores = Arguments.createArray();
            for (CpuUsageInfo core : cpuUsage) {
                if (core == null) {
                    cores.pushNull();
                    continue;
                }
                WritableMap usage = Arguments.createMap();
                usage.putDouble("active", core.getActive());
                usage.putDouble("total", core.getTotal());
                cores.pushMap(usage);
            }
            promise.resolve(cores);
        } catch (Exception e) {
            promise.reject("ERR_UNEXPECTED_EXCEPTION", e);
        }
    }

    @ReactMethod
    public void getCurrentAverage(Promise promise) {
        try {
            // Resolves whatever the receiver returns, without conversion.
            promise.resolve(batteryStatusReceiver.getCurrentAverage());
        } catch (Exception e) {
            promise.reject("ERR_UNEXPECTED_EXCEPTION", e);
        }
    }

    @ReactMethod
    public void getCurrentNow(Promise promise) {
        try {
            promise.resolve(batteryStatusReceiver.getCurrentNow());
        } catch (Exception e) {
            promise.reject("ERR_UNEXPECTED_EXCEPTION", e);
        }
    }

    @ReactMethod
    public void getHealthStatus(Promise promise) {
        try {
            String healthStatus = batteryStatusReceiver.getHealthStatus();
            promise.resolve(healthStatus);
        } catch (Exception e) {
            promise.reject("ERR_UNEXPECTED_EXCEPTION", e);
        }
    }

    @ReactMethod
    public void getPluggedStatus(Promise promise) {
        try {
            String pluggedStatus = batteryStatusReceiver.getPluggedStatus();
            promise.resolve(pluggedStatus);
        } catch (Exception e) {
            promise.reject("ERR_UNEXPECTED_EXCEPTION", e);
        }
    }

    @ReactMethod
    public void getTechnology(Promise promise) {
        try {
            String technology = batteryStatusReceiver.getTechnology();
            promise.resolve(technology);
        } catch (Exception e) {
            promise.reject("ERR_UNEXPECTED_EXCEPTION", e);
        }
    }

    @ReactMethod
    public void getTemperature(Promise promise) {
        try {
            // Reads the receiver's last temperature result, not the sysfs files read by the
            // helpers above.
            float temperature = batteryStatusReceiver.getTemperatureResult();
            promise.resolve(temperature);
        } catch (Exception e) {
            promise.reject("ERR_UNEXPECTED_EXCEPTION", e);
        }
    }

    @ReactMethod
    public void getVoltage(Promise promise) {
        try {
            float voltage = batteryStatusReceiver.getVoltage();
            promise.resolve(voltage);
        } catch (Exception e) {
            promise.reject("ERR_UNEXPECTED_EXCEPTION", e);
        }
    }

    @Override
    public void initialize() {
        this.batteryStatusReceiver = new BatteryStatusReceiver();
        // getSystemService returns null where the service is not available; in that case
        // getCpuUsage fails with a NullPointerException and rejects.
        this.hardwarePropertiesManager = reactContext.getSystemService(HardwarePropertiesManager.class);
        this.reactContext.addLifecycleEventListener(this);
        loadBatterySection();
    }

    @Override
    public void onHostDestroy() {}

    @Override
    public void onHostPause() {
        // Stops broadcast delivery while the app is in the background, so the receiver's values
        // stop updating until the next resume.
        this.reactContext.unregisterReceiver(this.batteryStatusReceiver);
    }

    @Override
    public void onHostResume() {
        // Registers the same receiver again, this time with a custom processed-message action, the
        // default category and the same three power and battery actions.
        IntentFilter intentFilter = new IntentFilter("com.jalrilin.slate.intent.action.MESSAGE_PROCESSED");

        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        this.reactContext.registerReceiver(this.batteryStatusReceiver, intentFilter);
    }
}
