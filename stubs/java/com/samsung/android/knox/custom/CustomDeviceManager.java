/*
 * Stand-in for the Samsung Knox SDK's CustomDeviceManager, written from its caller
 * KnoxBridgeModule. One device per process: getInstance() always returns the same object, whose
 * managers keep their state in memory.
 */
package com.samsung.android.knox.custom;

public class CustomDeviceManager {
    /** The serial number this stand-in device reports. */
    private static final String SERIAL_NUMBER = "KNOXSTANDIN0";

    private static final CustomDeviceManager INSTANCE = new CustomDeviceManager();

    private final SystemManager systemManager = new SystemManager();
    private final ProKioskManager proKioskManager = new ProKioskManager();
    private final SettingsManager settingsManager = new SettingsManager();

    private CustomDeviceManager() {
    }

    public static CustomDeviceManager getInstance() {
        return INSTANCE;
    }

    public SystemManager getSystemManager() {
        return systemManager;
    }

    public ProKioskManager getProKioskManager() {
        return proKioskManager;
    }

    public SettingsManager getSettingsManager() {
        return settingsManager;
    }

    public String getSerialNumber() {
        return SERIAL_NUMBER;
    }
}
