/*
 * Checks MainActivity's key handling: it swallows HOME, BUTTON_MODE and BACK outright. MEDIA_STOP
 * enters lock task and MEDIA_PLAY leaves it, and each returns true only when it changes that
 * state.
 */
package com.jalrilin.slate;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityKeysTest {
    @Test
    public void swallowsNavigationKeysAndTogglesKioskWithMediaKeys() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int key : new int[] {KeyEvent.KEYCODE_HOME, KeyEvent.KEYCODE_BUTTON_MODE,
                KeyEvent.KEYCODE_BACK}) {
            assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key)));
        }
        KeyEvent stop = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_STOP);
        KeyEvent play = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY);
        // Not in lock task yet, so play changes nothing and is not consumed.
        assertFalse(activity.dispatchKeyEvent(play));
        assertTrue(activity.dispatchKeyEvent(stop));
        assertTrue(shadowOf(activity).isLockTask());
        // Already locked, so a second stop returns false and the task stays locked.
        assertFalse(activity.dispatchKeyEvent(stop));
        assertTrue(shadowOf(activity).isLockTask());
        // play is consumed now because it leaves lock task.
        assertTrue(activity.dispatchKeyEvent(play));
        assertFalse(shadowOf(activity).isLockTask());

        // A release build keeps the activity on back.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }
}
