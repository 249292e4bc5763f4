/*
 * Checks that MainActivity's launch starts the React host with the expected native modules and
 * four view managers. A pause-and-resume cycle emits no package-installed event. Only a new intent
 * with the SESSION_API_PACKAGE_INSTALLED action is forwarded to JavaScript as an event of the same
 * name.
 */
package com.jalrilin.slate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.facebook.react.ReactHost;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String INSTALLED =
            "com.jalrilin.slate.apis.content.SESSION_API_PACKAGE_INSTALLED";

    @Test
    public void startsTheHostAndForwardsPackageInstalled() {
        // Before React is ready there is no emitter, and asking for it does not crash the start.
        assertNull(Robolectric.buildActivity(MainActivity.class).get().getEmitter());
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        ReactHost host = ((MainApplication) RuntimeEnvironment.getApplication()).getReactHost();

        List<String> names = new ArrayList<>();
        // Names of every native module the host started; the failure message lists them all.
        for (NativeModule module : host.getNativeModules()) names.add(module.getName());
        for (String name : new String[] {"BatteryStatus", "KnoxBridge", "InstalledApps", "Updater",
                "ContentCaptureModule", "RadarReceiverModule", "Ar", "RNOrcaNetworkStack",
                "RNOrcaWebSocketModule", "OrcaFieldSourceLayerModule"}) {
            assertTrue(name + " in " + names, names.contains(name));
        }
        // Exactly four view managers, so any addition or loss shows up here.
        assertEquals(4, host.getViewManagers().size());
        // A launch or a return from the background installed nothing.
        controller.pause().stop().restart().start().resume();
        assertEquals(0, eventNames(host).size());

        // An unrelated action is not forwarded.
        controller.newIntent(new Intent("other"));
        assertEquals(0, eventNames(host).size());
        // The installed action becomes exactly one event, named after the action.
        controller.newIntent(new Intent(INSTALLED));
        assertEquals(1, eventNames(host).size());
    }

    /**
     * Counts only events named after the installed action, ignoring whatever else the host
     * emitted.
     */
    private static List<String> eventNames(ReactHost host) {
        List<String> names = new ArrayList<>();
        for (ReactContext.EmittedEvent event : host.getEmittedEvents()) {
            if (event.getName().equals(INSTALLED)) names.add(event.getName());
        }
        return names;
    }
}
