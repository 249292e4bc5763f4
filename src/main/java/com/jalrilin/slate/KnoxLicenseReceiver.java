/*
 * Handles the license-status broadcasts that KnoxBridgeModule.activateKnoxLicense registers for,
 * and feeds the result back into that module. Code 0 stores "licenseActive" true in the activity
 * preferences, resolves any pending forced-activation promise with true, marks the license active
 * and then calls onKnoxActive. Any other code stores false, resolves false and sends a readable
 * message built from string resources. setMainModuleHandler has to be called before the receiver
 * is registered, because onReceive uses the module without checking for null.
 */
package com.jalrilin.slate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

public class KnoxLicenseReceiver extends BroadcastReceiver {
    private static final int DEFAULT_ERROR_CODE = -1;
    private KnoxBridgeModule mainModule = null;

    /**
     * Maps known license error codes to string resources. An unknown code falls to a format string
     * given the code and the status extra; for example, code 999 yields err_kpe_code_unknown
     * filled with "999" and that extra.
     */
    private String getKPEErrorMessage(Context context, Intent intent, int errorCode) {
        String errorMsg;
        String errorDetail;
        Resources resources = context.getResources();

        switch (errorCode) {
            case 101:
                errorMsg = resources.getString(R.string.err_kpe_null_params);
                break;
            case 102:
                errorMsg = resources.getString(R.string.err_kpe_unknown);
                break;
            case 201:
                errorMsg = resources.getString(R.string.err_kpe_licence_invalid_license);
                break;
            case 203:
                errorMsg = resources.getString(R.string.err_kpe_licence_terminated);
                break;
            case 204:
                errorMsg = resources.getString(R.string.err_kpe_invalid_package_name);
                break;
            case 205:
                errorMsg = resources.getString(R.string.err_kpe_not_current_date);
                break;
            case 301:
                errorMsg = resources.getString(R.string.err_kpe_internal);
                break;
            case 401:
                errorMsg = resources.getString(R.string.err_kpe_internal_server);
                break;
            case 501:
                errorMsg = resources.getString(R.string.err_kpe_network_disconnected);
                break;
            case 502:
                errorMsg = resources.getString(R.string.err_kpe_network_general);
                break;
            case 601:
                errorMsg = resources.getString(R.string.err_kpe_user_disagrees_license_agreement);
                break;
            case 700:
                errorMsg = resources.getString(R.string.err_kpe_license_deactivated);
                break;
            case 701:
                errorMsg = resources.getString(R.string.err_kpe_license_expired);
                break;
            case 702:
                errorMsg = resources.getString(R.string.err_kpe_license_quantity_exhausted);
                break;
            case 703:
                errorMsg = resources.getString(R.string.err_kpe_license_activation_not_found);
                break;
            case 704:
                errorMsg = resources.getString(R.string.err_kpe_license_quantity_exhausted_on_auto_release);
                break;
            default:
                errorDetail = intent.getStringExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_STATUS");
                errorMsg = resources.getString(R.string.err_kpe_code_unknown, Integer.toString(errorCode), errorDetail);
        }
        return errorMsg;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences.Editor editor;
        // Null when the module has no current activity. In that case nothing is persisted, but the
        // module state and events are still updated.
        SharedPreferences preferences = mainModule.getPreferences();
        String errorMsg;

        if (preferences != null) {
            editor = preferences.edit();
        }
        else {
            editor = null;
        }
        if (intent != null) {
            String action = intent.getAction();
            if (action != null && action.equals("com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS")) {
                // A broadcast without the code extra gives -1, which takes the failure path and
                // the default message.
                int errorCode = intent.getIntExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_ERROR_CODE", -1);
                if (errorCode == 0) {
                    Log.i(mainModule.getName(), "KnoxLicenseReceiver() - License Activated Successfully");
                    if (editor != null) {
                        editor.putBoolean("licenseActive", true);
                    }
                    if (mainModule.knoxLicensePromise != null) {
                        mainModule.knoxLicensePromise.resolve(true);
                        mainModule.knoxLicensePromise = null;
                    }
                    // The license flag is set before onKnoxActive because activateHardKeys checks
                    // it.
                    mainModule.setKnoxLicenseActive(true);
                    // Overwrites the earlier "Activation in progress..." message.
                    mainModule.setKnoxLicenseErrorMessage("No Error");
                    mainModule.onKnoxActive();
                } else {
                    if (editor != null) {
                        editor.putBoolean("licenseActive", false);
                    }
                    if (mainModule.knoxLicensePromise != null) {
                        mainModule.knoxLicensePromise.resolve(false);
                        mainModule.knoxLicensePromise = null;
                    }
                    mainModule.setKnoxLicenseActive(false);
                    errorMsg = getKPEErrorMessage(context, intent, errorCode);
                    mainModule.setKnoxLicenseErrorMessage(errorMsg);
                    Log.e(mainModule.getName(), "KnoxLicenseReceiver() - " + errorMsg);
                }
                // One apply covers both branches and writes the flag asynchronously.
                if (editor != null) {
                    editor.apply();
                }
            }
        }
    }

    /**
     * Supplies the module that onReceive reads preferences from and reports to.
     */
    public void setMainModuleHandler(KnoxBridgeModule knoxBridgeModule) {
        this.mainModule = knoxBridgeModule;
    }
}
