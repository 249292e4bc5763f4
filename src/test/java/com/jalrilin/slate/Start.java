/*
 * Builds MainActivity from the launcher's MAIN and LAUNCHER intent and runs it through create,
 * start and resume. Nothing is asserted, so it passes whenever startup throws nothing.
 */
package com.jalrilin.slate;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Android (Robolectric) launches MainActivity through the manifest and MainApplication,
 * as the launcher does. The React host prints the native modules and view managers it started and
 * each event that reaches the JavaScript side. Run by the README's start command; surefire leaves
 * it out of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Robolectric.buildActivity(MainActivity.class, launch).setup();
    }
}
