/*
 * Broadcast receiver that turns hard-key press broadcasts into "onKeyDown" events, sent through
 * the emitter of a KnoxBridgeModule. setMainModuleHandler must be called before any broadcast
 * arrives, or the emit calls throw a NullPointerException. Only the power, home, app-switch and
 * menu key codes are forwarded, each in a map holding "keycode"; other codes and other actions are
 * ignored.
 */
package com.jalrilin.slate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

public class HwButtonReceiver extends BroadcastReceiver {
    private KnoxBridgeModule mainModule;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Defaults to -1 when the extra is missing; -1 matches no case below, so nothing is
        // emitted.
        int keycode = intent.getIntExtra("com.samsung.android.knox.intent.extra.KEY_CODE", -1);
        WritableMap params = Arguments.createMap();

        if (action.equals("com.samsung.android.knox.intent.action.HARD_KEY_PRESS")) {
            switch (keycode) {
                case KeyEvent.KEYCODE_POWER:
                case KeyEvent.KEYCODE_HOME:
                    params.putInt("keycode", keycode);
                    mainModule.getEmitter().emit("onKeyDown", params);
                    break;
                case KeyEvent.KEYCODE_APP_SWITCH:
                    params.putInt("keycode", keycode);
                    mainModule.getEmitter().emit("onKeyDown", params);
                    // Stops this app-switch press from reaching lower-priority receivers of the
                    // ordered broadcast after it has been emitted to JavaScript.
                    abortBroadcast();
                    break;
                case KeyEvent.KEYCODE_MENU:
                    params.putInt("keycode", keycode);
                    mainModule.getEmitter().emit("onKeyDown", params);
                    break;
            }
        }
    }

    public void setMainModuleHandler(KnoxBridgeModule mainModule) {
        this.mainModule = mainModule;
    }
}
