/*
 * Checks MapsActivity through Robolectric against the service at BASE_URL. It covers one route's
 * stations, line and buses; a bus change picked up by the next poll; all routes at once; the
 * user's own location; and that leaving the map stops location updates and polling. Each test
 * opens the activity through open, with route extras shaped like those ChooseRoute sends, and
 * waits for the first bus markers before checking anything. Map state is read from the fragment's
 * GoogleMap: its markers, camera and polylines.
 */
package com.welviro.sportingbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import extras.ServiceInterface;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MapsActivityTest extends ServiceTestBase {

    /**
     * A minimal route entry, without the name and parent route id that ChooseRoute also stores.
     */
    static HashMap<String, String> route(String id, String color) {
        HashMap<String, String> route = new HashMap<>();
        route.put("id", id);
        route.put("color", color);
        return route;
    }

    /**
     * One route is opened with id "1" and a "route" extra, and all routes with id "0" and a
     * "routes" list; the parent route id is always "1".
     */
    static MapsActivity open(String id, Bundle extras) {
        extras.putString("id", id);
        extras.putString("parentrouteid", "1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapsActivity.class).putExtras(extras);
        return Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
    }

    static GoogleMap map(MapsActivity activity) {
        return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    /**
     * Counting by icon resource tells stations, buses and the user's marker apart, by kind and by
     * colour.
     */
    static int markersWithIcon(GoogleMap map, int icon) {
        int count = 0;
        for (Marker marker : map.markers) {
            count += marker.getIcon().resourceId == icon ? 1 : 0;
        }
        return count;
    }

    /**
     * Opens route 1 in red and returns once at least one bus marker shows.
     */
    private MapsActivity openHarbourLine() throws InterruptedException {
        Bundle extras = new Bundle();
        extras.putSerializable("route", route("1", "red"));
        MapsActivity activity = open("1", extras);
        idleUntil(() -> activity.busMarkers.size() > 0);
        return activity;
    }

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    @Test
    public void oneRouteShowsItsStationsLineAndRunningBuses() throws Exception {
        MapsActivity activity = openHarbourLine();
        GoogleMap map = map(activity);

        // The three stations carry three icons: red, green and the plain station icon, one of
        // each.
        assertEquals(1, markersWithIcon(map, R.drawable.stationred));
        assertEquals(1, markersWithIcon(map, R.drawable.stationgreen));
        assertEquals(1, markersWithIcon(map, R.drawable.stationicon));
        assertEquals(40.6360, map.camera.target.latitude, 1e-9);
        assertEquals(1, map.polylines.size());
        assertEquals(Color.RED, map.polylines.get(0).getColor());
        assertEquals(3, map.polylines.get(0).getPoints().size());

        assertEquals(1, activity.busMarkers.size());
        Marker bus = activity.busMarkers.get(0);
        // The title is checked as a whole, bus number and phone included.
        assertEquals("12 / 50 - Bus 1 - Phone: 6900000001", bus.getTitle());
        // The bus icon is red, like the route.
        assertEquals(R.drawable.iconmapred, bus.getIcon().resourceId);
    }

    @Test
    public void aBusChangeAtTheServiceShowsOnTheNextPoll() throws Exception {
        MapsActivity activity = openHarbourLine();
        ServiceInterface serviceInterface = new ServiceInterface(activity);
        // Moves bus 1 and changes its direction at the service while the map is open.
        serviceInterface.updateBusLocation(1, 40.5, 22.5, BASE_URL);
        serviceInterface.changeDirection(1, 2, BASE_URL);

        // Advances the main looper's clock by 10.1 seconds so the scheduled poll comes due; the
        // wait below lets its network call finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10100));
        idleUntil(() -> activity.busMarkers.get(0).getPosition().latitude == 40.5);
        assertEquals(1, activity.busMarkers.size());
        // Direction 2 turns the bus icon green. The counts show the same marker was updated, not a
        // green one added beside the red.
        assertEquals(R.drawable.iconmapgreen, activity.busMarkers.get(0).getIcon().resourceId);
        assertEquals(1, markersWithIcon(map(activity), R.drawable.iconmapgreen));
        assertEquals(0, markersWithIcon(map(activity), R.drawable.iconmapred));
    }

    @Test
    public void allRoutesShowEveryLineInItsColourAndEveryBus() throws Exception {
        ArrayList<HashMap<String, String>> routes = new ArrayList<>();
        routes.add(route("1", "red"));
        routes.add(route("2", "blue"));
        Bundle extras = new Bundle();
        // Two routes, red then blue, whose lines must appear in the list's order.
        extras.putSerializable("routes", routes);
        MapsActivity activity = open("0", extras);
        idleUntil(() -> activity.busMarkers.size() > 0);
        GoogleMap map = map(activity);

        // Five stations across both routes, and three buses in all.
        assertEquals(5, activity.stations.size());
        assertEquals(2, map.polylines.size());
        assertEquals(Color.RED, map.polylines.get(0).getColor());
        assertEquals(Color.BLUE, map.polylines.get(1).getColor());
        assertEquals(3, activity.busMarkers.size());
    }

    @Test
    public void withPermissionMyLocationFollowsTheLocationProvider() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location last = new Location(LocationManager.NETWORK_PROVIDER);
        last.setLatitude(40.61);
        last.setLongitude(22.91);
        // The last known network fix sets the first position of the "My Location" marker.
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, last);

        MapsActivity activity = openHarbourLine();
        assertEquals("My Location", activity.currentLocation.getTitle());
        assertEquals(40.61, activity.currentLocation.getPosition().latitude, 1e-9);

        Location moved = new Location(LocationManager.GPS_PROVIDER);
        moved.setLatitude(40.62);
        moved.setLongitude(22.92);
        // A new GPS fix moves the same marker, so exactly one user-location marker stays on the
        // map.
        shadowOf(locationManager()).simulateLocation(moved);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(40.62, activity.currentLocation.getPosition().latitude, 1e-9);
        assertEquals(1, markersWithIcon(map(activity), R.drawable.userlocation));
    }

    @Test
    public void leavingTheMapStopsLocationUpdatesAndBusPolling() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MapsActivity activity = openHarbourLine();
        // The bus moves at the service before the map is destroyed, so any poll after the destroy
        // would show latitude 40.5.
        new ServiceInterface(activity).updateBusLocation(1, 40.5, 22.5, BASE_URL);
        // callActivityOnDestroy runs onDestroy directly; after it, no location listener may remain
        // registered.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
        assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10100));
        // Fifty short real sleeps with idling give any background poll time to finish and post its
        // result back before the check.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The marker keeps its first latitude, 40.6340, so no poll updated it after the destroy.
        assertEquals(40.6340, activity.busMarkers.get(0).getPosition().latitude, 1e-9);
    }

    @Test
    public void withOneProviderOnTheStationsLoadOnce() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With GPS off and network on, only one provider delivers fixes; three stations and one
        // line show the route loaded once.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        MapsActivity activity = openHarbourLine();
        assertEquals(3, activity.stations.size());
        assertEquals(1, map(activity).polylines.size());
    }
}
