/*
 * Device-admin callback receiver that only writes an info line to logcat, under the tag
 * AdminReceiver, when the system reports that admin rights were granted or removed.
 */
package com.jalrilin.slate;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AdminReceiver  extends DeviceAdminReceiver {
    @Override
    public void onEnabled(Context context, Intent intent) {
        Log.i("AdminReceiver", "Device admin enabled");
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        Log.i("AdminReceiver", "Device admin disabled");
    }
}
