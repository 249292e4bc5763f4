/*
 * Packages BatteryStatusModule for React Native. Each call to createNativeModules builds one new
 * module bound to the given context, and the package supplies no view managers.
 */
package com.jalrilin.slate;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BatteryStatusPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactApplicationContext) {
        // Fixed-size list holding only the single module.
        return Arrays.<NativeModule>asList(new BatteryStatusModule(reactApplicationContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactApplicationContext) {
        return Collections.emptyList();
    }
}
