/*
 * Stand-in for the Samsung Knox SDK's EnterpriseDeviceManager (a device SDK that cannot be had
 * here), written from its caller KnoxBridgeModule. It reports Knox as present: getAPILevel()
 * returns a fixed level instead of throwing.
 */
package com.samsung.android.knox;

public class EnterpriseDeviceManager {
    /** The Knox API level this stand-in device reports. */
    private static final int API_LEVEL = 1;

    public static int getAPILevel() {
        return API_LEVEL;
    }
}
