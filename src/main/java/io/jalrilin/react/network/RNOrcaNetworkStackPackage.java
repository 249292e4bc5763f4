/*
 * Registers the HTTP module and the WebSocket module with React Native, and no view managers.
 */
package io.jalrilin.react.network;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RNOrcaNetworkStackPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call builds new module instances bound to the given context. Arrays.asList gives a
        // fixed-size list, so callers cannot add to it.
        List<NativeModule> modules = Arrays.asList(
                new RNOrcaNetworkStackModule(reactContext),
                new RNOrcaWebSocketModule(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
