/*
 * Registers the app's native modules with React Native: createNativeModules builds a fresh list of
 * six modules that all share the same application context, and createViewManagers contributes
 * none.
 */
package com.jalrilin.slate;

import com.dorverel.ArModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Exposes the app's own native modules, and the Ar module of its bundled library, and no view
 * managers. Each React context gets its own module instances.
 */
public class AppPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactApplicationContext) {
        // Arrays.asList gives a fixed-size list, so the host receives exactly these six. A module
        // that is not listed here cannot be reached from JavaScript, however it is written.
        return Arrays.<NativeModule>asList(
                new KnoxBridgeModule(reactApplicationContext),
                new InstalledAppsModule(reactApplicationContext),
                new UpdaterModule(reactApplicationContext),
                new ContentCaptureModule(reactApplicationContext),
                new RadarReceiverModule(reactApplicationContext),
                new ArModule(reactApplicationContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactApplicationContext) {
        return Collections.emptyList();
    }
}
