/*
 * Displays bus routes on a Google map. It resolves the server base URL once into the shared
 * application object, then runs background tasks that load stations, route paths and bus positions
 * and draw them as markers and polylines. The chain always begins in buildMap, which also decides
 * whether to track the device location with a custom marker. Each task fills the shared obj field
 * in doInBackground and parses it in its own onPostExecute, and starts the next task only from
 * there, so within one chain the steps run one after another. A routeId of "0" switches the path
 * and bus steps to all routes, reading the "routes" extra instead of the "route" extra.
 */
package com.welviro.sportingbus;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import extras.ServiceInterface;
import extras.SingleToneObjects;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one route, or every route when the "id" extra is "0", with its stations, its path and live
 * bus markers. Loading runs as a chain: stations, then route points, then buses, and the bus step
 * keeps rescheduling itself every ten seconds or so until the screen is destroyed.
 */
public class MapsActivity extends FragmentActivity implements OnMapReadyCallback, LocationListener
{
    /**
     * The map used by every draw method. It is assigned from the fragment in onCreate and
     * reassigned in onMapReady.
     */
    private GoogleMap mMap;
    /**
     * Holds the last server response. A task writes it in doInBackground and parses it in its own
     * onPostExecute.
     */
    JSONObject obj;
    /**
     * Both come from the intent extras as strings and are passed to Integer.parseInt before each
     * request, so they must hold decimal integers. A routeId of "0" selects every route.
     */
    String routeId,parentRouteId;
    /**
     * Path of the single selected route, filled by AsyncCallWS only when routeId is not 0.
     */
    ArrayList<HashMap<String,String>> currentRoutePoints;
    /**
     * One path list per entry of routes, in the same index order. It is filled only when routeId
     * is 0.
     */
    ArrayList<ArrayList<HashMap<String,String>>> allRoutesPoints;
    /**
     * markerPoints holds station positions in the order drawStations received them. busesPoints
     * holds the positions of the buses drawn on the last refresh.
     */
    ArrayList<LatLng> markerPoints,busesPoints;
    /**
     * stations accumulates the parsed station maps. routes is the list passed in the "routes"
     * extra and supplies the id and colour for each path.
     */
    ArrayList<HashMap<String,String>> stations,points,routes;
    /**
     * Scratch list for one bus response: AsyncCallWS4 fills it, draws it, then clears it.
     */
    ArrayList<HashMap<String,String>> buses;
    /**
     * Markers of the buses currently shown, kept so the next refresh can remove them before
     * drawing new ones.
     */
    ArrayList<Marker> busMarkers;
    /**
     * Kept parallel to stations: entry i holds the coordinates of stations.get(i).
     */
    ArrayList<Location> stationLocations;
    int mMode = 0;
    final int MODE_DRIVING = 0;
    final int MODE_BICYCLING = 1;
    final int MODE_WALKING = 2;
    /**
     * Only fine location is checked here; hasPermissions uses this array in onActivityResult.
     */
    private static final String[] requiredPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    private static final int PERMISSION_LOCATION_REQUEST_CODE = 1;
    /**
     * Set only in buildMap's permission branch and stays null otherwise, which onDestroy checks
     * for.
     */
    LocationManager mLocationManager;
    /**
     * The application context cast to SingleToneObjects. Its baseURL and currentUser fields
     * outlive this screen, so a base URL fetched here lets a later onCreate skip the fetch.
     */
    SingleToneObjects object;
    /**
     * The single "My Location" marker. Each new fix removes it and adds a replacement.
     */
    Marker currentLocation;
    /**
     * currentRoute is the "route" extra, read for the colour of the single-route path.
     * drawingRoute is the routes entry whose colour is currently being drawn.
     */
    HashMap<String,String> drawingRoute,currentRoute;
    private static final int REQUEST_APP_SETTINGS = 168;
    boolean isFirst = false;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // When the map is ready, onMapReady replaces mMap with the map it receives.
        mapFragment.getMapAsync(this);
        markerPoints = new ArrayList<>();
        busesPoints = new ArrayList<>();
        points = new ArrayList<>();
        object = (SingleToneObjects)getApplicationContext();
        // getExtras must return a bundle here; without extras the getString call below throws.
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        routeId = bundle.getString("id");
        parentRouteId = bundle.getString("parentrouteid");
        // "route" supplies the colour for a single route. "routes" supplies the ids and colours
        // for the all-routes view.
        currentRoute = (HashMap<String,String>)bundle.getSerializable("route");
        routes = (ArrayList<HashMap<String,String>>)bundle.getSerializable("routes");
        // Every list is created before the chain can start, because the branch below may call
        // buildMap at once.
        allRoutesPoints = new ArrayList<ArrayList<HashMap<String,String>>>();
        currentRoutePoints = new ArrayList<>();
        stations = new ArrayList<>();
        stationLocations = new ArrayList<>();
        buses = new ArrayList<>();
        busMarkers = new ArrayList<>();
        // mMap is assigned here and again in onMapReady.
        mMap = mapFragment.getMap();
        // The base URL is fetched once per application object. When it is already known, the chain
        // starts now; otherwise GetBaseUrl starts it after a successful fetch.
        if (object.baseURL == null)
        {
            GetBaseUrl getBaseUrl = new GetBaseUrl();
            getBaseUrl.execute();
        }
        else
        {
            buildMap();
        }
    }
    /**
     * Starts the load chain and, when a location permission is held, location tracking. Every path
     * through it starts AsyncCallWS3 exactly once: the no-permission branch and the signed-in
     * branch each start it directly. In the signed-out branch the two provider checks are exact
     * negations of each other, so exactly one of them runs.
     */
    public void buildMap()
    {
        if (ActivityCompat.checkSelfPermission(MapsActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(MapsActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            // Without location permission only the stations and buses are loaded
            AsyncCallWS3 task3 = new AsyncCallWS3();
            task3.execute();
        }
        else
        {
            // The built-in location layer stays off; the position is shown by the currentLocation
            // marker instead.
            mMap.setMyLocationEnabled(false);
            mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            // A minTime and minDistance of 0 ask for every update from both providers.
            // onLocationChanged redraws the marker each time, and onDestroy removes the listener.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
            if (object.currentUser != null)
            {
                // Seeds the marker from the last network fix so it shows before the first update.
                // A null result places no marker and leaves it to onLocationChanged.
                Location mobileLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (mobileLocation != null)
                {
                    LatLng cameraPosition = new LatLng(mobileLocation.getLatitude(), mobileLocation.getLongitude());
                    MarkerOptions options = new MarkerOptions();
                    options.position(cameraPosition).title("My Location");
                    options.icon(BitmapDescriptorFactory.fromResource(R.drawable.userlocation));
                    if (currentLocation != null)
                    {
                        currentLocation.remove();
                    }
                    currentLocation = mMap.addMarker(options);
                }
                // The load chain starts whether or not a last fix was found.
                AsyncCallWS3 task3 = new AsyncCallWS3();
                task3.execute();
            }
            else
            {
                // Without a signed-in user, loading starts here when both providers are turned
                // off; otherwise the branch below starts it.
                if (!mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && !mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                {
                    AsyncCallWS3 task3 = new AsyncCallWS3();
                    task3.execute();
                }
                if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                {
                    Location mobileLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (mobileLocation != null)
                    {
                        LatLng cameraPosition = new LatLng(mobileLocation.getLatitude(), mobileLocation.getLongitude());
                        MarkerOptions options = new MarkerOptions();
                        options.position(cameraPosition).title("My Location");
                        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.userlocation));
                        if (currentLocation != null)
                        {
                            currentLocation.remove();
                        }
                        currentLocation = mMap.addMarker(options);
                    }
                    AsyncCallWS3 task3 = new AsyncCallWS3();
                    task3.execute();
                }
            }
        }
    }
    /**
     * Opens the system location-source settings screen. When the user returns, onActivityResult
     * receives PERMISSION_LOCATION_REQUEST_CODE.
     */
    public void startInstalledAppDetailsActivity(final Context context)
    {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(intent,PERMISSION_LOCATION_REQUEST_CODE);
    }
    /**
     * Returns false at the first permission that is not granted. Below API 23 (M) the runtime
     * check is skipped, so it returns true for any input, including an empty list.
     */
    public boolean hasPermissions(@NonNull String... permissions)
    {
        for(String permission : permissions)
        {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Handles the return from the settings screen opened by startInstalledAppDetailsActivity.
        // Other request codes go straight to the superclass.
        if (requestCode == PERMISSION_LOCATION_REQUEST_CODE)
        {

            // A signed-out user reloads as soon as either location permission is held. A signed-in
            // user also needs fine location per hasPermissions; otherwise a toast shows and
            // nothing loads.
            if (object.currentUser == null)
            {
                // With neither permission it returns without loading anything.
                if (ActivityCompat.checkSelfPermission(MapsActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(MapsActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                {
                    return;
                }
                // The permission prompt is shown asynchronously; the lines below run without
                // waiting for the user's answer.
                ActivityCompat.requestPermissions(MapsActivity.this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                        PERMISSION_LOCATION_REQUEST_CODE);
                Location mobileLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (mobileLocation != null)
                {
                    LatLng cameraPosition = new LatLng(mobileLocation.getLatitude(), mobileLocation.getLongitude());
                    MarkerOptions options = new MarkerOptions();
                    options.position(cameraPosition).title("My Location");
                    options.icon(BitmapDescriptorFactory.fromResource(R.drawable.userlocation));
                    if (currentLocation != null)
                    {
                        currentLocation.remove();
                    }
                    currentLocation = mMap.addMarker(options);
                }
                // Starts a new load chain, the same way buildMap does.
                AsyncCallWS3 task3 = new AsyncCallWS3();
                task3.execute();

            } else
            if (this.hasPermissions(requiredPermissions))
            {
                // This toast shows whenever hasPermissions passes, before the second permission
                // check.
                Toast.makeText(this, "All permissions granted!", Toast.LENGTH_SHORT).show();
                if (ActivityCompat.checkSelfPermission(MapsActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(MapsActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                {
                    return;
                }
                ActivityCompat.requestPermissions(MapsActivity.this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                        PERMISSION_LOCATION_REQUEST_CODE);
                Location mobileLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (mobileLocation != null)
                {
                    LatLng cameraPosition = new LatLng(mobileLocation.getLatitude(), mobileLocation.getLongitude());
                    MarkerOptions options = new MarkerOptions();
                    options.position(cameraPosition).title("My Location");
                    options.icon(BitmapDescriptorFactory.fromResource(R.drawable.userlocation));
                    if (currentLocation != null)
                    {
                        currentLocation.remove();
                    }
                    currentLocation = mMap.addMarker(options);
                }
                AsyncCallWS3 task3 = new AsyncCallWS3();
                task3.execute();
            } else
            {
                // No load chain is started on this path.
                Toast.makeText(this, "Location Permissions not granted.", Toast.LENGTH_LONG).show();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        // Replaces the reference taken with getMap in onCreate; later draws use this one.
        mMap = googleMap;
    }
    @Override
    protected void onDestroy()
    {
        // The location updates asked for in buildMap end with the screen.
        if (mLocationManager != null)
        {
            mLocationManager.removeUpdates(this);
        }
        super.onDestroy();
    }
    /**
     * Moves the user marker by removing the old one before adding a new one at the fix. Every
     * place that adds this marker removes the previous one first, so at most one "My Location"
     * marker exists at a time.
     */
    @Override
    public void onLocationChanged(Location location)
    {
        if (location != null)
        {
            LatLng cameraPosition = new LatLng(location.getLatitude(), location.getLongitude());
            MarkerOptions options = new MarkerOptions();
            options.position(cameraPosition).title("My Location");
            options.icon(BitmapDescriptorFactory.fromResource(R.drawable.userlocation));
            if (currentLocation != null)
            {
                currentLocation.remove();
            }
            currentLocation = mMap.addMarker(options);
        }
    }
    /**
     * Provider status and enable or disable events are ignored; the listener reacts only to new
     * fixes.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {

    }
    @Override
    public void onProviderEnabled(String provider)
    {

    }
    @Override
    public void onProviderDisabled(String provider)
    {

    }
    /**
     * Parses each point's "latitude" and "longitude" strings into a LatLng in list order and adds
     * one polyline through them; a non-numeric value throws NumberFormatException. Each call adds
     * a new line and leaves earlier lines in place. For example, three points give a line of two
     * segments, and an empty path adds a line with no points.
     */
    public void drawRoute(ArrayList<HashMap<String,String>> path,String color)
    {
        ArrayList<LatLng> points = new ArrayList<LatLng>();
        // Drawing polyline in the Google Map for the route
        PolylineOptions lineOptions = new PolylineOptions();
        for(int j = 0;j<path.size();j++)
        {
            HashMap<String,String> point = path.get(j);
            double lat = Double.parseDouble(point.get("latitude"));
            double lng = Double.parseDouble(point.get("longitude"));
            LatLng position = new LatLng(lat,lng);
            points.add(position);
        }
        // Adding all the points in the route to LineOptions
        lineOptions.addAll(points);
        // Width is in screen pixels.
        lineOptions.width(6);
        lineOptions.color(getColorOfRoute(color));
        mMap.addPolyline(lineOptions);
    }
    /**
     * Maps a lowercase colour name to an ARGB int by exact, case-sensitive match. Any other name,
     * such as "Red" or "purple", falls back to red. A null name throws on the first equals call.
     */
    public int getColorOfRoute(String color)
    {
        int value = Color.RED;
        if (color.equals("red"))
        {
            value = Color.RED;
        }
        else if(color.equals("blue"))
        {
            value = Color.BLUE;
        }
        else if(color.equals("green"))
        {
            value = Color.GREEN;
        }
        else if(color.equals("yellow"))
        {
            value = Color.YELLOW;
        }
        else if(color.equals("orange"))
        {
            // "orange", "brown" and "magneta" use literal ints in Android's ARGB layout instead of
            // Color constants.
            value = 0xffffa500;
        }
        else if(color.equals("brown"))
        {
            value = 0xffa52a2a;
        }
        else if(color.equals("gray"))
        {
            value = Color.GRAY;
        }
        else if(color.equals("black"))
        {
            value = Color.BLACK;
        }
        else if(color.equals("cyan"))
        {
            value = Color.CYAN;
        }
        else if(color.equals("magneta"))
        {
            value = 0xffff00ff;
        }
        else if(color.equals("darkgray"))
        {
            value = Color.DKGRAY;
        }
        else if(color.equals("lightgray"))
        {
            value = Color.LTGRAY;
        }
        return value;
    }
    /**
     * Adds one marker per station, then points the camera at the middle station. markerPoints is
     * rebuilt from scratch on each call, but markers are only ever added to the map, never removed
     * here.
     */
    public void drawStations(ArrayList<HashMap<String,String>> array)
    {
        markerPoints.clear();
        for(int i = 0;i<array.size();i++)
        {
            HashMap<String,String> map = array.get(i);
            LatLng point = new LatLng(Double.parseDouble(map.get("latitude")),Double.parseDouble(map.get("longitude")));
            markerPoints.add(point);
            MarkerOptions options = new MarkerOptions();
            // markerPoints.get(i) is the point just added, because the list was cleared before the
            // loop.
            options.position(markerPoints.get(i)).title(map.get("name"));
            // "red" and "green" pick coloured station icons; any other value gets the default
            // icon. A missing "color" key makes get return null, and the equals call then throws.
            if (map.get("color").equals("red"))
            {
                options.icon(BitmapDescriptorFactory.fromResource(R.drawable.stationred));
            }
            else
                if (map.get("color").equals("green"))
                {
                    options.icon(BitmapDescriptorFactory.fromResource(R.drawable.stationgreen));
                }
                else
                {
                    options.icon(BitmapDescriptorFactory.fromResource(R.drawable.stationicon));
                }
            mMap.addMarker(options);
        }
        // With an empty list the camera is left where it is.
        if (array != null && array.size() > 0)
        {
            // Integer division picks the middle station and, for an even count, the upper of the
            // two middles. For example, 5 stations give index 2, and 4 stations also give index 2,
            // the third station.
            HashMap<String,String> map = array.get(array.size()/2);
            LatLng point = new LatLng(Double.parseDouble(map.get("latitude")),Double.parseDouble(map.get("longitude")));
            // This zoom-13 move is overtaken by the animateCamera call below. That call starts a
            // new animation to zoom 15 with a 40 degree tilt, which cancels the running one.
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 13));
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(point)      // Sets the center of the map to the middle station
                    .zoom(15)                   // Sets the zoom
                    .bearing(0)                // Sets the orientation of the camera to north
                    .tilt(40)                   // Sets the tilt of the camera to 40 degrees
                    .build();                   // Creates a CameraPosition from the builder
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }
    /**
     * Replaces all bus markers. It first removes those from the last call, then adds one marker
     * for each bus whose "status" parses to 1 and skips the rest. For example, counter "12",
     * capacity "40" and id "7" give the title "12 / 40 - Bus 7 - Phone: " followed by the mobile
     * value.
     */
    public void drawBusesMarkers(ArrayList<HashMap<String,String>> array)
    {
        busesPoints.clear();
        for(int i = 0;i<busMarkers.size();i++)
        {
            busMarkers.get(i).remove();
        }
        busMarkers.clear();
        for (int i = 0;i<array.size();i++)
        {
            HashMap<String,String> map = array.get(i);
            // "status" and "direction" must be integer strings. parseInt throws otherwise;
            // AsyncCallWS4 catches that, and no further poll is scheduled.
            if (Integer.parseInt(map.get("status")) == 1)
            {
                LatLng point = new LatLng(Double.parseDouble(map.get("latitude")), Double.parseDouble(map.get("longitude")));
                busesPoints.add(point);
                MarkerOptions options = new MarkerOptions();
                options.position(point).title(map.get("counter")+" / "+map.get("capacity")+" - Bus "+map.get("id")+" - Phone: "+map.get("mobile"));
                // Direction 1 gets the red icon; any other value gets the green one.
                if (Integer.parseInt(map.get("direction")) == 1)
                {
                    options.icon(BitmapDescriptorFactory.fromResource(R.drawable.iconmapred));
                }
                else
                {
                    options.icon(BitmapDescriptorFactory.fromResource(R.drawable.iconmapgreen));
                }
                Marker marker = mMap.addMarker(options);
                busMarkers.add(marker);
            }
        }
    }
    /**
     * Fetches the server base URL under a non-cancellable progress dialog. On success
     * onPostExecute calls buildMap, which starts the load chain.
     */
    private class GetBaseUrl extends AsyncTask<Void, Void, Void>
    {
        private ProgressDialog progressDialog;
        @Override
        protected void onPreExecute()
        {
            progressDialog = new ProgressDialog(MapsActivity.this);
            String loading = getString(R.string.wait);
            progressDialog.setMessage(loading);
            progressDialog.show();
            // Cancelling is turned off, so the dialog stays until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        @Override
        protected void onProgressUpdate(Void... values)
        {
        }
        @Override
        protected Void doInBackground(Void... params)
        {
            ServiceInterface serviceInterface = new ServiceInterface(MapsActivity.this);
            // Runs on a background thread. The response's "result" field holds JSON array text
            // that has to be parsed a second time.
            obj = serviceInterface.getCurrentBaseUrl();
            if (obj != null)
            {
                try
                {
                    String jsonStr = obj.getString("result");
                    JSONArray dataArray = new JSONArray(jsonStr);
                    // Only the first entry is used
                    if (dataArray.length() > 0)
                    {
                        JSONObject temp = dataArray.getJSONObject(0);
                        // Stored on the shared application object rather than on this activity, so
                        // it survives this screen.
                        object.baseURL = temp.getString("baseurl");
                    }
                }
                catch (Exception e)
                {
                    // Any parse failure leaves baseURL null, and onPostExecute treats that as a
                    // failed fetch.
                    e.printStackTrace();
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result)
        {
            if (object.baseURL != null)
            {
                buildMap();
            }
            else
                {
                    // On failure only the error dialog shows; nothing else loads on this screen.
                    AlertDialog alertDialog = new AlertDialog.Builder(MapsActivity.this).create();
                    alertDialog.setTitle(R.string.error);
                    alertDialog.setMessage(getString(R.string.errorhappened));
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.ok),
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                }
                            }
                    );
                    alertDialog.show();
                }
            // The dialog is dismissed on both paths; on success this happens after buildMap has
            // already started its task.
            progressDialog.dismiss();
        }
    }
    /**
     * First step of the chain: loads the stations for routeId and parentRouteId and draws them. It
     * then starts AsyncCallWS for the route path, whether or not the stations loaded.
     */
    private class AsyncCallWS3 extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPreExecute()
        {

        }
        @Override
        protected void onProgressUpdate(Void... values)
        {
        }
        @Override
        protected Void doInBackground(Void... params)
        {
            ServiceInterface serviceInterface = new ServiceInterface(MapsActivity.this);
            // Both ids are parsed here on the background thread, so a non-integer string throws
            // inside the task.
            obj = serviceInterface.getStationsByRoute(Integer.parseInt(routeId),Integer.parseInt(parentRouteId),object.baseURL);
            return null;
        }
        @Override
        protected void onPostExecute(Void result)
        {
            if (obj != null)
            {
                try
                {
                    if (obj.getString("result") != null)
                    {
                        try
                        {
                            // Each station needs all seven keys. A missing one throws a
                            // JSONException, caught below; the stations added so far stay in the
                            // list, but none of them are drawn.
                            String jsonStr = obj.getString("result");
                            JSONArray dataArray = new JSONArray(jsonStr);
                            for(int i = 0;i<dataArray.length();i++)
                            {
                                JSONObject temp = dataArray.getJSONObject(i);
                                HashMap<String,String> map = new HashMap<>();
                                map.put("id",temp.getString("id"));
                                map.put("latitude",temp.getString("latitude"));
                                map.put("longitude",temp.getString("longitude"));
                                map.put("routeid",temp.getString("routeid"));
                                map.put("name",temp.getString("name"));
                                map.put("status",temp.getString("status"));
                                map.put("color",temp.getString("color"));
                                stations.add(map);

                                // Built alongside stations so that the two lists stay
                                // index-aligned.
                                Location location = new Location("");
                                location.setLatitude(Double.parseDouble(temp.getString("latitude")));
                                location.setLongitude(Double.parseDouble(temp.getString("longitude")));
                                stationLocations.add(location);
                            }
                            drawStations(stations);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else
                        {
                        AlertDialog alertDialog = new AlertDialog.Builder(MapsActivity.this).create();
                        alertDialog.setTitle(MapsActivity.this.getResources().getString(R.string.error));
                        alertDialog.setMessage(MapsActivity.this.getResources().getString(R.string.errorhappened));
                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, MapsActivity.this.getResources().getString(R.string.ok),
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }
                        );
                        alertDialog.show();
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else
                {
                AlertDialog alertDialog = new AlertDialog.Builder(MapsActivity.this).create();
                alertDialog.setTitle(MapsActivity.this.getResources().getString(R.string.error));
                alertDialog.setMessage(MapsActivity.this.getResources().getString(R.string.errorhappened));
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, MapsActivity.this.getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                            }
                        }
                );
                alertDialog.show();
            }
            // This runs after success and after every error path, so the route path is still
            // requested when the stations fail.
            AsyncCallWS task = new AsyncCallWS();
            task.execute();
        }
    }
    /**
     * Second step of the chain: loads the route points and sorts them into lists on the background
     * thread. onPostExecute then draws one path or one path per route and starts bus polling.
     */
    private class AsyncCallWS extends AsyncTask<Void, Void, Void>
    {
        private ProgressDialog progressDialog;
        @Override
        protected void onPreExecute()
        {
        }
        @Override
        protected void onProgressUpdate(Void... values)
        {
        }
        @Override
        protected Void doInBackground(Void... params)
        {
            ServiceInterface serviceInterface = new ServiceInterface(MapsActivity.this);
            // A null response leaves both point lists untouched, and onPostExecute reports that as
            // an error.
            obj = serviceInterface.getPointsByRoute(Integer.parseInt(routeId), Integer.parseInt(parentRouteId),object.baseURL);
            try
            {
                if (obj != null)
                {
                    String jsonStr = obj.getString("result");
                    JSONArray dataArray = new JSONArray(jsonStr);
                    // An empty array also leaves both lists untouched, which leads to the same
                    // error dialog.
                    if(dataArray.length() > 0)
                    {
                        // For all routes, each entry of routes collects the points whose "routeid"
                        // equals its "id"; points with any other routeid are dropped. For example,
                        // route ids 3 and 5 with points whose routeids are 3, 5, 3 give [[p0, p2],
                        // [p1]].
                        if (Integer.parseInt(routeId) == 0)
                        {
                            // Built into a fresh list and assigned only at the end, so a
                            // JSONException halfway through leaves allRoutesPoints as it was.
                            ArrayList<ArrayList<HashMap<String, String>>> newArray = new ArrayList<ArrayList<HashMap<String, String>>>();
                            if (routes != null && routes.size() > 0) {
                                for (int i = 0; i < routes.size(); i++)
                                {
                                    HashMap<String, String> mapRoute = routes.get(i);
                                    int localValue = Integer.parseInt(mapRoute.get("id"));
                                    ArrayList<HashMap<String, String>> subArray = new ArrayList<>();
                                    // The whole point array is scanned once per route, so the work
                                    // grows with routes times points.
                                    for (int j = 0; j < dataArray.length(); j++)
                                    {
                                        JSONObject temp = dataArray.getJSONObject(j);
                                        int serverValue = Integer.parseInt(temp.getString("routeid"));
                                        if (serverValue == localValue)
                                        {
                                            HashMap<String, String> map = new HashMap<>();
                                            map.put("id", temp.getString("id"));
                                            map.put("latitude", temp.getString("latitude"));
                                            map.put("longitude", temp.getString("longitude"));
                                            map.put("routeid", temp.getString("routeid"));
                                            subArray.add(map);
                                        }
                                    }
                                    newArray.add(subArray);
                                }
                                // If routes is null or empty, allRoutesPoints stays empty.
                                // onPostExecute then falls through to the currentRoutePoints
                                // check.
                                allRoutesPoints = newArray;
                            }
                        }
                        else
                            {
                            // For a single route every returned point is kept in server order,
                            // whatever its routeid.
                            for (int i = 0; i < dataArray.length(); i++)
                            {
                                JSONObject temp = dataArray.getJSONObject(i);
                                HashMap<String, String> map = new HashMap<>();
                                map.put("id", temp.getString("id"));
                                map.put("latitude", temp.getString("latitude"));
                                map.put("longitude", temp.getString("longitude"));
                                map.put("routeid", temp.getString("routeid"));
                                currentRoutePoints.add(map);
                            }
                        }
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result)
        {
            // Index i of allRoutesPoints pairs with routes.get(i) to take the colour for that
            // route's line.
            if (allRoutesPoints.size() > 0)
            {
                for(int i = 0;i<allRoutesPoints.size();i++)
                {
                    ArrayList<HashMap<String,String>> array = allRoutesPoints.get(i);
                    drawingRoute = routes.get(i);
                    drawRoute(array,drawingRoute.get("color"));
                }
                // Polling starts only after at least one path has been drawn.
                AsyncCallWS4 task4 = new AsyncCallWS4();
                task4.execute();
            }
            else
            if (currentRoutePoints.size() > 0)
            {
                // currentRoute must be set on this path, because its colour is read here.
                drawRoute(currentRoutePoints, currentRoute.get("color"));
                AsyncCallWS4 task4 = new AsyncCallWS4();
                task4.execute();
            }
            else
                {
                // With no points the error dialog shows, and bus polling never starts.
                AlertDialog alertDialog = new AlertDialog.Builder(MapsActivity.this).create();
                alertDialog.setTitle(MapsActivity.this.getResources().getString(R.string.error));
                alertDialog.setMessage(MapsActivity.this.getResources().getString(R.string.errorhappened));
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, MapsActivity.this.getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                            }
                        }
                );
                alertDialog.show();
            }
        }
    }
    /**
     * Third step of the chain: loads the buses and redraws their markers, then schedules itself
     * again. Once started, polling keeps running as long as each response parses and the screen
     * is not destroyed.
     */
    private class AsyncCallWS4 extends AsyncTask<Void, Void, Void>
    {
        private ProgressDialog progressDialog;
        @Override
        protected void onPreExecute()
        {

        }
        @Override
        protected void onProgressUpdate(Void... values)
        {
        }
        @Override
        protected Void doInBackground(Void... params)
        {
            ServiceInterface serviceInterface = new ServiceInterface(MapsActivity.this);
            // Route "0" requests every bus; otherwise only the buses of routeId are requested, and
            // parentRouteId is not sent.
            if (Integer.parseInt(routeId) == 0)
            {
                obj = serviceInterface.getAllBuses(object.baseURL);
            }
            else
                {
                obj = serviceInterface.getBusesByRoute(Integer.parseInt(routeId),object.baseURL);
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result)
        {
            if (obj != null)
            {
                try
                {
                    if (obj.getString("result") != null)
                    {
                        try
                        {
                            String jsonStr = obj.getString("result");
                            JSONArray dataArray = new JSONArray(jsonStr);
                            for(int i = 0;i<dataArray.length();i++)
                            {
                                // Each bus needs all fifteen keys. A missing one throws, is caught
                                // below, and ends polling.
                                JSONObject temp = dataArray.getJSONObject(i);
                                HashMap<String,String> map = new HashMap<>();
                                map.put("capacity",temp.getString("capacity"));
                                map.put("mobile",temp.getString("mobile"));
                                map.put("id",temp.getString("id"));
                                map.put("latitude",temp.getString("latitude"));
                                map.put("longitude",temp.getString("longitude"));
                                map.put("counter",temp.getString("counter"));
                                map.put("route",temp.getString("route"));
                                map.put("timestamp",temp.getString("timestamp"));
                                map.put("direction",temp.getString("direction"));
                                map.put("driverid",temp.getString("driverid"));
                                map.put("status",temp.getString("status"));
                                map.put("buslicenseimage",temp.getString("buslicenseimage"));
                                map.put("stationid",temp.getString("stationid"));
                                map.put("routeid",temp.getString("routeid"));
                                map.put("buslicense",temp.getString("buslicense"));
                                buses.add(map);
                            }
                            drawBusesMarkers(buses);
                            // Cleared right after drawing, so the next poll starts from an empty
                            // list.
                            buses.clear();
                            // Refresh the bus positions again after a delay
                            final Handler handler = new Handler();
                            // The outer delay of 10000 ms plus the inner 100 ms gives about 10.1
                            // seconds between the end of one poll and the start of the next. A
                            // failed or unparseable response never reaches this point, so polling
                            // stops at the first failure, and no poll starts once the screen is
                            // destroyed.
                            handler.postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    final Handler innerHandler = new Handler();
                                    innerHandler.postDelayed(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            if (!isDestroyed())
                                            {
                                                AsyncCallWS4 task4 = new AsyncCallWS4();
                                                task4.execute();
                                            }
                                        }
                                    }, 100);
                                }
                            }, 10000);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        // The error dialog shows, and no further poll is scheduled from this
                        // response.
                        AlertDialog alertDialog = new AlertDialog.Builder(MapsActivity.this).create();
                        alertDialog.setTitle(MapsActivity.this.getResources().getString(R.string.error));
                        alertDialog.setMessage(MapsActivity.this.getResources().getString(R.string.errorhappened));
                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, MapsActivity.this.getResources().getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }
                        );
                        alertDialog.show();
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else
                {
                // A null response shows the error dialog here. Each failure that reaches this
                // point shows its own dialog.
                AlertDialog alertDialog = new AlertDialog.Builder(MapsActivity.this).create();
                alertDialog.setTitle(MapsActivity.this.getResources().getString(R.string.error));
                alertDialog.setMessage(MapsActivity.this.getResources().getString(R.string.errorhappened));
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, MapsActivity.this.getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                            }
                        }
                );
                alertDialog.show();
            }
        }
    }
}
