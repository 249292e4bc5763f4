/*
 * Stand-in for the Samsung Knox SDK's SystemManager, written from its caller KnoxBridgeModule.
 * Keeps the hard key intent state in memory. This device sends no hard key broadcasts by itself,
 * and powerOff() only logs: nothing is switched off.
 */
package com.samsung.android.knox.custom;

import android.util.Log;

public class SystemManager {
    private static final String TAG = "KnoxStandIn";
    private static final int SUCCESS = 0;

    private int hardKeyIntentState = 0;

    SystemManager() {
    }

    public synchronized int setHardKeyIntentState(int state) {
        hardKeyIntentState = state;
        return SUCCESS;
    }

    public int powerOff() {
        Log.i(TAG, "powerOff() called; the stand-in device stays on");
        return SUCCESS;
    }
}
