/*
 * Stand-in for the Samsung Knox SDK's SettingsManager, written from its caller KnoxBridgeModule.
 * Keeps the screen wake-up on power state in memory (off until set).
 */
package com.samsung.android.knox.custom;

public class SettingsManager {
    private static final int SUCCESS = 0;

    private boolean screenWakeupOnPower = false;

    SettingsManager() {
    }

    public synchronized boolean getScreenWakeupOnPowerState() {
        return screenWakeupOnPower;
    }

    public synchronized int setScreenWakeupOnPowerState(boolean enable) {
        screenWakeupOnPower = enable;
        return SUCCESS;
    }
}
