package com.welviro.sportingbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import extras.SingleToneObjects;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Parent routes, routes and route images against the service stand-in. */
public class RouteListsTest extends ServiceTestBase {

    static ListView loadedList(android.app.Activity activity) throws InterruptedException {
        ListView list = (ListView) activity.findViewById(R.id.listView);
        idleUntil(() -> list.getAdapter() != null || ShadowAlertDialog.getLatestAlertDialog() != null);
        return list;
    }

    static Intent tap(ListView list, int row) {
        list.performItemClick(null, row, row);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void assertDialog(int message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(RuntimeEnvironment.getApplication().getString(message),
                shadowOf(dialog).getMessage().toString());
    }

    private HomeActivity home(String parentRouteId) {
        ((SingleToneObjects) RuntimeEnvironment.getApplication()).baseURL = BASE_URL;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("id", parentRouteId);
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    @Test
    public void parentRoutesAreListedAndATapOpensItsRoutes() throws Exception {
        ParentRouteActivity activity = Robolectric.buildActivity(ParentRouteActivity.class).setup().get();
        ListView list = loadedList(activity);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(BASE_URL, ((SingleToneObjects) activity.getApplication()).baseURL);

        Intent intent = tap(list, 1);
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2", intent.getStringExtra("id"));
    }

    @Test
    public void offlineShowsTheNoInternetDialog() {
        goOffline();
        Robolectric.buildActivity(ParentRouteActivity.class).setup();
        assertDialog(R.string.no_internet);
    }

    @Test
    public void eachRouteRowKeepsItsOwnIdAndColour() throws Exception {
        HomeActivity activity = home("1");
        ListView list = loadedList(activity);
        assertEquals(6, list.getAdapter().getCount());
        for (int row = 0; row < 6; row++) {
            HashMap<String, String> route = activity.arrayList.get(row);
            View cell = list.getAdapter().getView(row, null, list);
            assertEquals(route.get("name"), ((TextView) cell.findViewById(R.id.textLeft)).getText().toString());
        }
        assertEquals("Harbour line", activity.arrayList.get(4).get("name"));
        assertEquals("1", activity.arrayList.get(4).get("id"));
        assertEquals("red", activity.arrayList.get(4).get("color"));
        assertEquals("Market line", activity.arrayList.get(5).get("name"));
        assertEquals("2", activity.arrayList.get(5).get("id"));
        assertEquals("blue", activity.arrayList.get(5).get("color"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void firstRowOpensTheMapOfTheRoutesWithCoordinates() throws Exception {
        ListView list = loadedList(home("1"));
        Intent intent = tap(list, 0);
        assertEquals(MapsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("0", intent.getStringExtra("id"));
        assertEquals("1", intent.getStringExtra("parentrouteid"));
        ArrayList<HashMap<String, String>> routes =
                (ArrayList<HashMap<String, String>>) intent.getSerializableExtra("routes");
        assertEquals(2, routes.size());
        assertEquals("1", routes.get(0).get("id"));
        assertEquals("2", routes.get(1).get("id"));
    }

    @Test
    public void stationsRowOpensTheImageScreenAndTheDriverIconTheLogin() throws Exception {
        HomeActivity activity = home("1");
        Intent intent = tap(loadedList(activity), 2);
        assertEquals(RetrievedImageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2", intent.getStringExtra("position"));
        assertEquals(BASE_URL + "images/stations.png", intent.getStringExtra("stations_image"));

        activity.findViewById(R.id.driver).performClick();
        assertEquals(DriverLoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRouteMissingAnImageFieldIsLeftOffBothLists() throws Exception {
        HomeActivity activity = home("2");
        assertEquals(5, loadedList(activity).getAdapter().getCount());
        assertEquals(5, activity.arrayList2.size());
    }

    @Test
    public void anEmptyRouteListShowsTheErrorDialog() throws Exception {
        ListView list = loadedList(home("99"));
        assertNull(list.getAdapter());
        assertDialog(R.string.errorhappened);
    }

    @Test
    public void infoRowShowsBothImagesAndTheText() throws Exception {
        Intent intent = tap(loadedList(home("1")), 3);
        RetrievedImageActivity activity = Robolectric.buildActivity(RetrievedImageActivity.class, intent).setup().get();
        android.webkit.WebView first = (android.webkit.WebView) activity.findViewById(R.id.webView);
        android.webkit.WebView second = (android.webkit.WebView) activity.findViewById(R.id.webView2);
        TextView text = (TextView) activity.findViewById(R.id.infoText);
        assertEquals(BASE_URL + "images/info.png", shadowOf(first).getLastLoadedUrl());
        assertEquals(BASE_URL + "images/info2.png", shadowOf(second).getLastLoadedUrl());
        assertEquals(View.VISIBLE, second.getVisibility());
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals("Buses run every 15 minutes from 07:00 to 23:00.", text.getText().toString());
    }
}
