/*
 * Keeps one process-wide SmartConnection. configureOnce creates and configures it under a lock,
 * and later calls change nothing. get hands out that instance and throws until configureOnce has
 * run. Each ready status from configure is sent to JavaScript as a "smartConnection" device event.
 */
package io.jalrilin.react.network.connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * Holds a global SmartConnection singleton.
 */
public class SmartConnectionHolder {

    private static final String TAG = SmartConnectionHolder.class.getSimpleName();
    /**
     * Serializes configureOnce so concurrent callers cannot create two instances or register the
     * network listeners twice.
     */
    private static final Object LOCK = new Object();
    /**
     * Kept so the ready callback, which may run later, still has a context to emit events through.
     */
    private static ReactApplicationContext CONTEXT = null;
    private static SmartConnection INSTANCE = null;

    // creates and configures the singleton on first call only.
    public static void configureOnce(final ReactApplicationContext context) {
        synchronized (LOCK) {
            // Later calls return here, and their context is ignored.
            if (INSTANCE != null) {
                return;
            }
            CONTEXT = context;
            final ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            INSTANCE = new SmartConnection(connectivityManager);
            // Forwards the status as the message "configure: <status>", for example "configure:
            // ready".
            INSTANCE.configure(status -> {
                Log.i(TAG, "Connection manager ready " + status);
                final WritableMap params = Arguments.createMap();
                params.putString("message", "configure: " + status);
                internalSendEvent(CONTEXT, "smartConnection", params);
            });
        }
    }

    public static SmartConnection get() {
        if (INSTANCE == null) {
            // Callers must run configureOnce before asking for the instance.
            throw new RuntimeException("SmartConnection not configured");
        }
        return INSTANCE;
    }

    private static void internalSendEvent(final ReactApplicationContext context, final String eventName, final WritableMap params) {
        // With no context the event is dropped without error.
        if (context != null) {
            context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
        }
    }
}
