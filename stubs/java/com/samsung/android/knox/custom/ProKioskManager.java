/*
 * Stand-in for the Samsung Knox SDK's ProKioskManager, written from its caller KnoxBridgeModule.
 * Keeps the pro kiosk state in memory. setProKioskState(true, password) enters kiosk mode with
 * that password and returns 0. setProKioskState(false, password) returns 0 and leaves kiosk mode
 * when the password is the one kiosk mode was entered with (or when kiosk mode is already off);
 * with another password it returns -1 and kiosk mode stays on. The home activity, the kiosk
 * strings and the power dialog settings are kept as given.
 */
package com.samsung.android.knox.custom;

import java.util.HashMap;
import java.util.Map;

public class ProKioskManager {
    private static final int SUCCESS = 0;
    private static final int FAIL = -1;

    private boolean kioskOn = false;
    private String password = null;
    private String homeActivity = null;
    private final Map<Integer, String> kioskStrings = new HashMap<>();
    private int powerDialogOptionMode = 0;
    private int powerDialogItems = 0;

    ProKioskManager() {
    }

    /**
     * No licence is checked here, so these calls succeed even though KnoxEnterpriseLicenseManager
     * in this document never activates one; the Knox SDK requires an activated licence for them.
     */
    public synchronized int setProKioskState(boolean enable, String password) {
        if (enable) {
            kioskOn = true;
            this.password = password;
            return SUCCESS;
        }
        if (!kioskOn) {
            return SUCCESS;
        }
        if (this.password == null ? password != null : !this.password.equals(password)) {
            return FAIL;
        }
        kioskOn = false;
        this.password = null;
        return SUCCESS;
    }

    public synchronized boolean getProKioskState() {
        return kioskOn;
    }

    public synchronized int setHomeActivity(String packageName) {
        homeActivity = packageName;
        return SUCCESS;
    }

    public synchronized int setProKioskString(int id, String text) {
        kioskStrings.put(id, text);
        return SUCCESS;
    }

    public synchronized int setPowerDialogOptionMode(int mode) {
        powerDialogOptionMode = mode;
        return SUCCESS;
    }

    public synchronized int setPowerDialogItems(int items) {
        powerDialogItems = items;
        return SUCCESS;
    }
}
