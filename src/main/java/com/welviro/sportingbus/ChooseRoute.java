/*
 * Lets a signed-in driver pick a parent route and then one of its routes on two wheels, then
 * either sends the chosen route for the driver's bus and opens the map, or logs the bus out. Each
 * network step is a ServiceTask subclass. The parent routes load first, and their done starts
 * RoutesTask, which reads the parent wheel's current item; later parent-wheel changes start
 * RoutesTask again. The choose button reads the routes list and the route wheel, so it acts only
 * after a RoutesTask has filled them. The bus id, the base URL and the logout flag all live on the
 * shared application object.
 */
package com.welviro.sportingbus;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import extras.ServiceInterface;
import extras.SingleToneObjects;
import extras.widget.OnWheelChangedListener;
import extras.widget.OnWheelClickedListener;
import extras.widget.OnWheelScrollListener;
import extras.widget.WheelView;
import extras.widget.adapters.ListWheelAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The signed-in driver's screen: picks a parent route and one of its routes on two wheels, sends
 * the bus's new route and opens its map, or logs the bus out and returns to the menu.
 */
public class ChooseRoute extends AppCompatActivity {

    Context context;
    SingleToneObjects object;
    WheelView parentWheel, routeWheel;
    ListWheelAdapter parentAdapter, routeAdapter;
    /**
     * Each entry holds "id" and "name" in the same order as the parent wheel's names, so a wheel
     * index is also an index into this list.
     */
    ArrayList<HashMap<String, String>> parentRoutes = new ArrayList<>();
    /**
     * Replaced as a whole by each finished RoutesTask. Entries hold "id", "name", "color" and
     * "parentrouteid", in the route wheel's order.
     */
    ArrayList<HashMap<String, String>> routes = new ArrayList<>();
    /**
     * True between the start and the end of a drag on the parent wheel, so the one-step changes a
     * drag makes do not each start a RoutesTask.
     */
    boolean parentScrolling = false;

    /**
     * Wires the wheels and buttons, then loads the parent routes only when online; offline, both
     * wheels stay empty and the error dialog shows.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_route);
        getSupportActionBar().hide();
        context = getApplicationContext();
        // The application object is cast to SingleToneObjects, which holds the current user, the
        // service's base URL and the logout flag for every screen.
        object = (SingleToneObjects) getApplicationContext();

        parentWheel = (WheelView) findViewById(R.id.parentWheel);
        routeWheel = (WheelView) findViewById(R.id.routeWheel);
        parentAdapter = new ListWheelAdapter(this);
        routeAdapter = new ListWheelAdapter(this);
        parentWheel.setViewAdapter(parentAdapter);
        routeWheel.setViewAdapter(routeAdapter);

        // The routes are reloaded once a drag of the parent wheel ends, or at once on a tap.
        parentWheel.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (!parentScrolling) {
                    // Reached on a change made outside a drag, such as a tap that clickToSelect
                    // turns into setCurrentItem.
                    new RoutesTask().execute();
                }
            }
        });
        parentWheel.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {
                parentScrolling = true;
            }

            public void onScrollingFinished(WheelView wheel) {
                parentScrolling = false;
                // Runs at the end of every drag, even one that left the wheel on the same parent
                // route.
                new RoutesTask().execute();
            }
        });
        // A tap only moves the wheel; on the parent wheel that move then reaches the changing
        // listener above.
        OnWheelClickedListener clickToSelect = new OnWheelClickedListener() {
            public void onItemClicked(WheelView wheel, int itemIndex) {
                wheel.setCurrentItem(itemIndex);
            }
        };
        parentWheel.addClickingListener(clickToSelect);
        routeWheel.addClickingListener(clickToSelect);

        Button chooseButton = (Button) findViewById(R.id.chooseButton);
        chooseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Before the first routes load, or when every route of the parent route failed the
                // coordinate check, the list is empty and the button does nothing.
                if (routes.size() > 0) {
                    new UpdateRouteTask(routes.get(routeWheel.getCurrentItem())).execute();
                }
            }
        });
        Button logoutButton = (Button) findViewById(R.id.logoutButton);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new LogoutTask().execute();
            }
        });

        if (object.isOnline(context)) {
            new ParentRoutesTask().execute();
        } else {
            showErrorDialog(R.string.no_internet);
        }
    }

    /**
     * Needs the current user's "busid" to be integer text such as "1"; parseInt throws otherwise.
     */
    int busId() {
        return Integer.parseInt(object.currentUser.get("busid"));
    }

    /**
     * Each error builds its own dialog, whose single OK button only closes it.
     */
    void showErrorDialog(int message) {
        AlertDialog alertDialog = new AlertDialog.Builder(ChooseRoute.this).create();
        alertDialog.setTitle(R.string.error);
        alertDialog.setMessage(getString(message));
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * One service call with the wait dialog; an answer whose "result" is missing or empty shows the
     * error dialog, any other reaches done.
     */
    private abstract class ServiceTask extends AsyncTask<Void, Void, JSONArray> {
        private ProgressDialog progressDialog;

        /**
         * Runs off the main thread in doInBackground; returns the service's answer, or null.
         */
        abstract JSONObject call(ServiceInterface serviceInterface);

        /**
         * Runs on the main thread and only with a non-empty array; any exception it throws also
         * ends in the error dialog.
         */
        abstract void done(JSONArray result) throws Exception;

        @Override
        protected void onPreExecute() {
            // Shown before the call and dismissed in onPostExecute whatever the outcome; neither
            // back nor an outside touch cancels it, so the user waits for the answer.
            progressDialog = new ProgressDialog(ChooseRoute.this);
            progressDialog.setMessage(getString(R.string.wait));
            progressDialog.show();
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected JSONArray doInBackground(Void... params) {
            JSONObject obj = call(new ServiceInterface(ChooseRoute.this));
            try {
                // The "result" member is read as text and parsed as a JSON array. A missing
                // member, or text that is not an array, throws and gives null, the same as a null
                // answer.
                return obj == null ? null : new JSONArray(obj.getString("result"));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONArray result) {
            progressDialog.dismiss();
            try {
                // An empty array counts as failure, so done never sees one: an answer whose
                // "result" is "[]" shows errorhappened, even for an update or a logout.
                if (result != null && result.length() > 0) {
                    done(result);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            showErrorDialog(R.string.errorhappened);
        }
    }

    private class ParentRoutesTask extends ServiceTask {
        JSONObject call(ServiceInterface serviceInterface) {
            return serviceInterface.getParentRoutes(object.baseURL);
        }

        /**
         * Fills the parent wheel with the names, then loads the routes of the item the wheel
         * shows, which is item 0 on a fresh wheel.
         */
        void done(JSONArray result) throws Exception {
            ArrayList<String> names = new ArrayList<>();
            for (int i = 0; i < result.length(); i++) {
                JSONObject c = result.getJSONObject(i);
                HashMap<String, String> map = new HashMap<>();
                map.put("id", c.getString("id"));
                map.put("name", c.getString("name"));
                parentRoutes.add(map);
                names.add(map.get("name"));
            }
            parentAdapter.setNames(names);
            new RoutesTask().execute();
        }
    }

    /** Loads the routes of the parent route on the wheel; only those with coordinates, as on the all-routes map. */
    private class RoutesTask extends ServiceTask {
        /**
         * Read when the task is created on the main thread. The call and each stored
         * "parentrouteid" use the parent route shown at that moment, even if the wheel moves while
         * the task runs.
         */
        final String parentRouteId = parentRoutes.get(parentWheel.getCurrentItem()).get("id");

        JSONObject call(ServiceInterface serviceInterface) {
            return serviceInterface.getRoutes(Integer.parseInt(parentRouteId), object.baseURL);
        }

        void done(JSONArray result) throws Exception {
            routes = new ArrayList<>();
            ArrayList<String> names = new ArrayList<>();
            for (int i = 0; i < result.length(); i++) {
                JSONObject temp = result.getJSONObject(i);
                // The check is on the text: a route is left out when either start coordinate reads
                // exactly "0", so its name reaches neither the wheel nor the routes list.
                if (!temp.getString("startlatitude").equals("0") && !temp.getString("startlongitude").equals("0")) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("id", temp.getString("id"));
                    map.put("name", temp.getString("name"));
                    map.put("color", temp.getString("color"));
                    map.put("parentrouteid", parentRouteId);
                    routes.add(map);
                    names.add(map.get("name"));
                }
            }
            // setNames makes the wheel rebuild, which keeps its current item within the new count;
            // setCurrentItem(0) then puts the first route in the middle.
            routeAdapter.setNames(names);
            routeWheel.setCurrentItem(0);
        }
    }

    private class UpdateRouteTask extends ServiceTask {
        /**
         * The routes entry under the route wheel at the moment the choose button was pressed.
         */
        final HashMap<String, String> route;

        UpdateRouteTask(HashMap<String, String> route) {
            this.route = route;
        }

        JSONObject call(ServiceInterface serviceInterface) {
            // Sends the bus id with the entry's parent route and route; only a non-empty answer
            // opens the map.
            return serviceInterface.updateBusParentRoute(busId(), Integer.parseInt(route.get("parentrouteid")),
                    Integer.parseInt(route.get("id")), object.baseURL);
        }

        void done(JSONArray result) {
            // MapsActivity gets the route id and parent route id as strings, and the whole entry,
            // colour included, as a serializable extra.
            Intent intent = new Intent(ChooseRoute.this, MapsActivity.class);
            Bundle extras = new Bundle();
            extras.putString("id", route.get("id"));
            extras.putString("parentrouteid", route.get("parentrouteid"));
            extras.putSerializable("route", route);
            intent.putExtras(extras);
            startActivity(intent);
        }
    }

    private class LogoutTask extends ServiceTask {
        JSONObject call(ServiceInterface serviceInterface) {
            return serviceInterface.logout(busId(), object.baseURL);
        }

        void done(JSONArray result) {
            // Set before the menu opens, so the menu's driver button leads to the sign-in screen
            // rather than back here.
            object.isLogout = true;
            Intent intent = new Intent(ChooseRoute.this, MainActivity.class);
            // CLEAR_TOP removes the activities above an existing menu in the task, and finish
            // closes this screen too, so back does not return to it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }
}
