/*
 * Drives the driver's screens through Robolectric against the service at BASE_URL. It covers
 * sign-in with good, empty, wrong and offline credentials, the route choice on the two wheels, and
 * logout. Both route-choice tests start from chooseRoute, which sets up the shared application
 * object as the signed-in driver of bus 1 before the activity is built, because ChooseRoute reads
 * the bus id and base URL there. The screens' AsyncTask results arrive later, so checks on them go
 * through idleUntil.
 */
package com.welviro.sportingbus;

import static com.welviro.sportingbus.RouteListsTest.assertDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import extras.SingleToneObjects;
import extras.widget.WheelView;
import extras.widget.WheelViewTest;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The driver's sign-in, route choice and logout against the service stand-in. */
public class DriverTest extends ServiceTestBase {

    /**
     * The same application instance the activities cast to SingleToneObjects, so values set here
     * are the ones they read.
     */
    private final SingleToneObjects object = (SingleToneObjects) RuntimeEnvironment.getApplication();

    private DriverLoginActivity logIn(String username, String password) {
        // setup takes the activity through its start-up, so the fields and the button exist before
        // the text is typed.
        DriverLoginActivity activity = Robolectric.buildActivity(DriverLoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.username)).setText(username);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.loginButton).performClick();
        return activity;
    }

    private ChooseRoute chooseRoute() throws InterruptedException {
        object.baseURL = BASE_URL;
        HashMap<String, String> driver = new HashMap<>();
        driver.put("id", "1");
        driver.put("busid", "1");
        object.setCurrentUser(driver);
        ChooseRoute activity = Robolectric.buildActivity(ChooseRoute.class).setup().get();
        // Waiting for routes covers both loads, since RoutesTask starts only after the parent
        // routes arrive.
        idleUntil(() -> activity.routes.size() > 0);
        return activity;
    }

    @Test
    public void goodCredentialsStoreTheDriverAndOpenTheRouteChoice() throws Exception {
        // Set first so the test can show that a successful sign-in clears it.
        object.isLogout = true;
        DriverLoginActivity activity = logIn("driver1", "pass1");
        idleUntil(activity::isFinishing);
        assertEquals(ChooseRoute.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", object.getCurrentUser().get("busid"));
        assertEquals("driver1", object.getCurrentUser().get("username"));
        assertFalse(object.isLogout);

        // A password containing & and +, characters with a meaning in URL queries, still signs in,
        // here as the driver of bus 3.
        DriverLoginActivity reserved = logIn("driver2", "pa&ss+2");
        idleUntil(reserved::isFinishing);
        assertEquals("3", object.getCurrentUser().get("busid"));
    }

    @Test
    public void emptyNameWrongPasswordAndOfflineShowTheirDialogs() throws Exception {
        // Checked without waiting, so this dialog must appear on the click itself.
        logIn("", "pass1");
        assertDialog(R.string.incompletefields);

        DriverLoginActivity wrong = logIn("driver1", "wrong");
        String error = wrong.getString(R.string.errorhappened);
        // A wrong password gets the general error dialog, and the sign-in screen stays open.
        idleUntil(() -> error.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertFalse(wrong.isFinishing());

        goOffline();
        logIn("driver1", "pass1");
        assertDialog(R.string.no_internet);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theWheelsPickAParentRouteAndARouteThatOpensOnTheMap() throws Exception {
        ChooseRoute activity = chooseRoute();
        assertEquals(2, activity.parentRoutes.size());
        assertEquals("Harbour line", activity.routes.get(0).get("name"));
        assertEquals(2, activity.routes.size());

        WheelView parentWheel = (WheelView) activity.findViewById(R.id.parentWheel);
        float h = WheelViewTest.itemHeight(parentWheel);
        // The touch points lie just over one item height apart, more than the touch slop, so the
        // drag moves the parent wheel one step, from the first parent route to the second.
        WheelViewTest.touch(parentWheel, 4 * h, 3 * h - 1, 3 * h - 1);
        assertEquals(1, parentWheel.getCurrentItem());
        // Reached through onScrollingFinished, which starts a RoutesTask for the second parent
        // route.
        idleUntil(() -> activity.routes.get(0).get("name").equals("Campus line"));
        assertEquals(1, activity.routes.size());

        activity.findViewById(R.id.chooseButton).performClick();
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), intent.getComponent().getClassName());
        // Route 3 of parent route 2 is the single route of the second parent route. The service's
        // record of bus 1 then holds that route and status "1".
        assertEquals("3", intent.getStringExtra("id"));
        assertEquals("2", intent.getStringExtra("parentrouteid"));
        assertEquals("green", ((HashMap<String, String>) intent.getSerializableExtra("route")).get("color"));
        assertEquals("3", service.bus("1").getString("routeid"));
        assertEquals("1", service.bus("1").getString("status"));
    }

    @Test
    public void logoutStopsTheBusAndTheMenuAsksForASignInAgain() throws Exception {
        ChooseRoute activity = chooseRoute();
        activity.findViewById(R.id.logoutButton).performClick();
        idleUntil(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Logout leaves the bus with status "0" at the service.
        assertEquals("0", service.bus("1").getString("status"));
        assertTrue(object.isLogout);

        // A fresh menu sees isLogout set, so its driver button leads to the sign-in screen again
        // rather than to ChooseRoute.
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        menu.findViewById(R.id.driver).performClick();
        assertEquals(DriverLoginActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }
}
