/*
 * Stand-in for the Samsung Knox SDK's KnoxEnterpriseLicenseManager, written from its callers
 * KnoxBridgeModule and KnoxLicenseReceiver. This licence manager always refuses: no key is made,
 * no key is checked, and no key passes. activateLicense(key) sends, to the app's own package, a
 * broadcast with action "com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS", int extra
 * "com.samsung.android.knox.intent.extra.KNOX_LICENSE_ERROR_CODE" = 201 (the code that
 * KnoxLicenseReceiver shows as an invalid licence) and string extra
 * "com.samsung.android.knox.intent.extra.KNOX_LICENSE_STATUS" = "fail". It never reports success.
 */
package com.samsung.android.knox.license;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Objects;

public class KnoxEnterpriseLicenseManager {
    private static final String TAG = "KnoxStandIn";
    private static final String ACTION_LICENSE_STATUS =
            "com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS";
    private static final String EXTRA_LICENSE_ERROR_CODE =
            "com.samsung.android.knox.intent.extra.KNOX_LICENSE_ERROR_CODE";
    private static final String EXTRA_LICENSE_STATUS =
            "com.samsung.android.knox.intent.extra.KNOX_LICENSE_STATUS";
    /** The only answer: an invalid licence. */
    private static final int ERROR_INVALID_LICENSE = 201;
    private static final String STATUS_FAIL = "fail";

    private final Context context;

    private KnoxEnterpriseLicenseManager(Context context) {
        this.context = context;
    }

    public static KnoxEnterpriseLicenseManager getInstance(Context context) {
        return new KnoxEnterpriseLicenseManager(Objects.requireNonNull(context, "context"));
    }

    public void activateLicense(String licenseKey) {
        Log.i(TAG, "activateLicense(): the stand-in refuses every licence key");
        Intent intent = new Intent(ACTION_LICENSE_STATUS);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_LICENSE_ERROR_CODE, ERROR_INVALID_LICENSE);
        intent.putExtra(EXTRA_LICENSE_STATUS, STATUS_FAIL);
        context.sendBroadcast(intent);
    }
}
