/*
 * Checks where the splash screen leads: on a first run to the tutorial, whose close button then
 * opens the menu, and on later runs straight to the menu. The "firstscreen" preference tells the
 * two runs apart. The first run stores that preference and sets firstTimeToutrial on the shared
 * application object, and closing the tutorial clears it again.
 */
package com.welviro.sportingbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import extras.SingleToneObjects;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** The start: this test is also how the README launches the app. */
public class LoadingActivityTest extends ServiceTestBase {

    /**
     * Waits for a start recorded by the application, then for the splash to finish, and returns
     * that start.
     */
    private Intent startedAfterSplash() throws InterruptedException {
        LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // A one-element array lets the lambda hand the intent back, since a lambda cannot assign a
        // local variable.
        final Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = app.getNextStartedActivity()) != null);
        idleUntil(splash::isFinishing);
        return started[0];
    }

    @Test
    public void firstRunOpensTheTutorialAndItsCloseOpensTheMenu() throws Exception {
        SingleToneObjects object = (SingleToneObjects) RuntimeEnvironment.getApplication();
        // Robolectric gives each test a fresh application, so this run finds no stored preference.
        Intent tutorial = startedAfterSplash();

        assertEquals(ToutrialActivity.class.getName(), tutorial.getComponent().getClassName());
        assertEquals("firstscreen", object.getSharedPreferences("firstscreen", Context.MODE_PRIVATE)
                .getString("firstscreen", null));
        assertTrue(object.firstTimeToutrial);

        // The tutorial is built from the recorded intent, just as the splash started it.
        ToutrialActivity activity = Robolectric.buildActivity(ToutrialActivity.class, tutorial).setup().get();
        activity.findViewById(R.id.closeButton).performClick();
        Intent menu = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), menu.getComponent().getClassName());
        assertFalse(object.firstTimeToutrial);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterRunOpensTheMenu() throws Exception {
        // commit writes at once, so the splash created next reads the stored value.
        RuntimeEnvironment.getApplication().getSharedPreferences("firstscreen", Context.MODE_PRIVATE)
                .edit().putString("firstscreen", "firstscreen").commit();
        Intent menu = startedAfterSplash();
        assertEquals(MainActivity.class.getName(), menu.getComponent().getClassName());
        assertFalse(((SingleToneObjects) RuntimeEnvironment.getApplication()).firstTimeToutrial);
    }
}
