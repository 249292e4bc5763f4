/*
 * Forwards every broadcast it receives to a single InstalledAppsModule without reading the intent.
 * The action and the package name therefore never reach the module, only the fact that something
 * changed.
 */
package com.jalrilin.slate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the package broadcasts that InstalledAppsModule.bindInstallListeners registers it for
 * (added, install, removed) and tells the module of each one. setMainModuleHandler must run before
 * the first broadcast, because mainModule is used without a null check.
 */
public class InstalledAppsReceiver extends BroadcastReceiver {
    private InstalledAppsModule mainModule;

    @Override
    public void onReceive(Context context, Intent intent) {
        mainModule.onInstalledPackageChange();
    }

    public void setMainModuleHandler(InstalledAppsModule mainModule) {
        this.mainModule = mainModule;
    }
}
