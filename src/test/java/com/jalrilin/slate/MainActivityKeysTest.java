package com.jalrilin.slate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityKeysTest {
    @Test
    public void swallowsNavigationKeysAndTogglesKioskWithMediaKeys() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        for (int key : new int[] {KeyEvent.KEYCODE_HOME, KeyEvent.KEYCODE_BUTTON_MODE,
                KeyEvent.KEYCODE_BACK}) {
            assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key)));
        }
        KeyEvent stop = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_STOP);
        KeyEvent play = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY);
        assertFalse(activity.dispatchKeyEvent(play));
        assertTrue(activity.dispatchKeyEvent(stop));
        assertTrue(shadowOf(activity).isLockTask());
        assertFalse(activity.dispatchKeyEvent(stop));
        assertTrue(shadowOf(activity).isLockTask());
        assertTrue(activity.dispatchKeyEvent(play));
        assertFalse(shadowOf(activity).isLockTask());

        // An activity recreated in kiosk mode still leaves it on play.
        assertTrue(activity.dispatchKeyEvent(stop));
        activity = controller.recreate().get();
        assertTrue(activity.dispatchKeyEvent(play));
        assertEquals(ActivityManager.LOCK_TASK_MODE_NONE,
                activity.getSystemService(ActivityManager.class).getLockTaskModeState());

        // A release build keeps the activity on back.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }
}
