/*
 * Caches battery and power broadcasts in fields that getters read later. onReceive is the only
 * writer and changes just the fields that match the action. Every getter goes through
 * requireReading first. The receiver depends on a battery broadcast arriving before any read, and
 * after that reads never fail again.
 */
package com.jalrilin.slate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Keeps the latest battery readings for BatteryStatusModule. ACTION_BATTERY_CHANGED carries level,
 * scale, status, plugged, health, technology, temperature and voltage; capacity and the currents
 * are read from BatteryManager at the same moment. ACTION_POWER_CONNECTED and
 * ACTION_POWER_DISCONNECTED carry no extras and only change the charging status until the next
 * battery broadcast. Until the first ACTION_BATTERY_CHANGED arrives every getter throws
 * IllegalStateException, which the module turns into a rejection.
 */
public class BatteryStatusReceiver extends BroadcastReceiver {
    /**
     * Set by the first battery broadcast and never cleared. A later power broadcast therefore
     * changes only chargingStatus and leaves every other field at its last battery value.
     */
    private boolean hasReading = false;

    private float batteryPercent;
    private int capacity;
    private boolean chargingStatus;
    private float currentAverage;
    private float currentNow;
    private String healthStatus;
    private String pluggedStatus;
    private String technology;
    private float temperature;
    private float voltage;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
            chargingStatus = true;
        } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
            chargingStatus = false;
        } else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,
                    BatteryManager.BATTERY_STATUS_UNKNOWN);

            // The float cast makes the division floating point: level 150 and scale 200 give 15000
            // / 200f = 75.0. Without the cast, int division would truncate the result.
            batteryPercent = level * 100 / (float) scale;
            // A full battery that is still plugged in counts as charging.
            chargingStatus = status == BatteryManager.BATTERY_STATUS_CHARGING
                    || status == BatteryManager.BATTERY_STATUS_FULL;
            // healthName turns the constant into a lowercase label. Any value it does not list,
            // including the BATTERY_HEALTH_UNKNOWN default, becomes "unknown".
            healthStatus = healthName(intent.getIntExtra(BatteryManager.EXTRA_HEALTH,
                    BatteryManager.BATTERY_HEALTH_UNKNOWN));
            // 0 is the default and matches none of the plugged constants, so an absent extra reads
            // as "unplugged".
            pluggedStatus = pluggedName(intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0));
            // getStringExtra gives null when the extra is absent, and getTechnology then returns
            // that null.
            technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
            // The broadcast gives tenths of a degree Celsius and millivolts.
            temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f;
            // 4170 millivolts becomes 4.17 volts here, just as 315 tenths becomes 31.5 degrees on
            // the line above. A missing extra gives 0.
            voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0) / 1000f;

            // Capacity and the currents are not in the broadcast. They are read from the system
            // service each time a battery broadcast arrives, not when a getter runs.
            BatteryManager batteryManager = (BatteryManager) context.getSystemService(
                    Context.BATTERY_SERVICE);
            capacity = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            // Microamperes; positive while charging, negative while discharging.
            currentAverage = batteryManager.getIntProperty(
                    BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE);
            // getIntProperty returns an int, and the float field keeps whole microamperes: -1200
            // reads back as -1200.0.
            currentNow = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
            // Set last, after every field has been written for this reading.
            hasReading = true;
        }
    }

    private static String healthName(int health) {
        switch (health) {
            case BatteryManager.BATTERY_HEALTH_GOOD:
                return "good";
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                return "overheat";
            case BatteryManager.BATTERY_HEALTH_DEAD:
                return "dead";
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                return "over voltage";
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                return "unspecified failure";
            case BatteryManager.BATTERY_HEALTH_COLD:
                return "cold";
            default:
                return "unknown";
        }
    }

    /**
     * Only a single exact value matches a case. 0, or any value that is not one of the four
     * constants, falls to "unplugged".
     */
    private static String pluggedName(int plugged) {
        switch (plugged) {
            case BatteryManager.BATTERY_PLUGGED_AC:
                return "ac";
            case BatteryManager.BATTERY_PLUGGED_USB:
                return "usb";
            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                return "wireless";
            case BatteryManager.BATTERY_PLUGGED_DOCK:
                return "dock";
            default:
                return "unplugged";
        }
    }

    /**
     * Because every getter calls this first, no getter ever returns the field defaults (0, false
     * or null) from before the first battery broadcast.
     */
    private void requireReading() {
        if (!hasReading) {
            throw new IllegalStateException("No battery broadcast received yet");
        }
    }

    /** Level over scale, 0 to 100. */
    public Float getBatteryPercent() {
        requireReading();
        return batteryPercent;
    }

    /** Remaining capacity in percent, as BatteryManager reports it. */
    public int getCapacity() {
        requireReading();
        return capacity;
    }

    /**
     * Returns whichever broadcast came last: the status from a battery broadcast, or a power
     * connected or disconnected broadcast.
     */
    public Boolean getChargingStatus() {
        requireReading();
        return chargingStatus;
    }

    /** Microamperes. */
    public float getCurrentAverage() {
        requireReading();
        return currentAverage;
    }

    /** Microamperes. */
    public float getCurrentNow() {
        requireReading();
        return currentNow;
    }

    public String getHealthStatus() {
        requireReading();
        return healthStatus;
    }

    public String getPluggedStatus() {
        requireReading();
        return pluggedStatus;
    }

    public String getTechnology() {
        requireReading();
        return technology;
    }

    /** Degrees Celsius. */
    public float getTemperatureResult() {
        requireReading();
        return temperature;
    }

    /** Volts. */
    public float getVoltage() {
        requireReading();
        return voltage;
    }
}
