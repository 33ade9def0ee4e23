/*
 * Checks where each menu button leads, by clicking it and reading the class of the next started
 * activity. The driver button depends on the shared application object: with no current user it
 * leads to sign-in, with a current user to ChooseRoute, and with isLogout true back to sign-in.
 */
package com.welviro.sportingbus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import extras.SingleToneObjects;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * getNextStartedActivity takes the recorded start off the queue, so each call sees only its
     * own click.
     */
    private String opened(MainActivity activity, int button) {
        activity.findViewById(button).performClick();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void buttonsOpenRoutesTutorialAndDriverScreens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SingleToneObjects object = (SingleToneObjects) activity.getApplication();
        assertEquals(ParentRouteActivity.class.getName(), opened(activity, R.id.routesbtn));
        assertEquals(ToutrialActivity.class.getName(), opened(activity, R.id.toutrialbtn));
        assertEquals(DriverLoginActivity.class.getName(), opened(activity, R.id.driver));

        HashMap<String, String> driver = new HashMap<>();
        driver.put("id", "1");
        // A map with only "id" is enough here, because only the start intent is checked and
        // ChooseRoute itself is never created.
        object.setCurrentUser(driver);
        assertEquals(ChooseRoute.class.getName(), opened(activity, R.id.driver));

        object.isLogout = true;
        assertEquals(DriverLoginActivity.class.getName(), opened(activity, R.id.driver));
    }
}
