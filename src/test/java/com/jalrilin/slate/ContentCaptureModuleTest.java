/*
 * Checks that ContentCaptureModule.setEnabled changes the current activity's decor view: false
 * excludes it and its descendants from content capture, and true sets it back to auto. A call made
 * before any activity exists must not throw.
 */
package com.jalrilin.slate;

import static android.view.View.IMPORTANT_FOR_CONTENT_CAPTURE_AUTO;
import static android.view.View.IMPORTANT_FOR_CONTENT_CAPTURE_NO_EXCLUDE_DESCENDANTS;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.facebook.react.ReactHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContentCaptureModuleTest {
    @Test
    public void setsContentCaptureOnTheDecorView() {
        ReactHost host = ((MainApplication) RuntimeEnvironment.getApplication()).getReactHost();
        host.start();
        // Without an activity there is nothing to change.
        host.callJs("ContentCaptureModule", "setEnabled", false);
        // setup creates and resumes MainActivity, which gives the module a current activity.
        View decor = Robolectric.buildActivity(MainActivity.class).setup().get()
                .getWindow().getDecorView();
        host.callJs("ContentCaptureModule", "setEnabled", false);
        assertEquals(IMPORTANT_FOR_CONTENT_CAPTURE_NO_EXCLUDE_DESCENDANTS,
                decor.getImportantForContentCapture());
        host.callJs("ContentCaptureModule", "setEnabled", true);
        assertEquals(IMPORTANT_FOR_CONTENT_CAPTURE_AUTO, decor.getImportantForContentCapture());
    }
}
