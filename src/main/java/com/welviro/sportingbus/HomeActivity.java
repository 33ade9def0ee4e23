/*
 * Lists the routes under a parent route and opens the screen chosen for each row. onCreate reads
 * the parent route id from the intent. When the shared application object has no base URL yet,
 * GetBaseUrl fetches it first and then starts AsyncCallWS; otherwise AsyncCallWS starts at once if
 * the device is online. AsyncCallWS loads the routes into two lists kept in step and binds the
 * first to a list whose rows alternate sides. Row 0 opens a map of all routes with a start
 * position; rows 1 to 3 open an image screen.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import extras.ServiceInterface;
import extras.SingleToneObjects;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity {

    /**
     * Latest service reply; GetBaseUrl and AsyncCallWS both write it from the background.
     */
    JSONObject obj = null;
    Context context;
    SingleToneObjects object;
    ListView listView;
    /**
     * Route fields shown in the list and passed to the map; a row's position is its index here.
     */
    ArrayList<HashMap<String, String>> arrayList;
    /**
     * Same routes as arrayList with the image and info fields added, read on tap for rows 1 to 3.
     */
    ArrayList<HashMap<String, String>> arrayList2;
    String routeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        getSupportActionBar().hide();
        context = getApplicationContext();
        Intent intent = getIntent();
        // The intent must carry an "id" extra holding a decimal integer, because AsyncCallWS
        // parses it with Integer.parseInt.
        routeId = intent.getExtras().getString("id");
        listView = (ListView)findViewById(R.id.listView);
        arrayList = new ArrayList<>();
        arrayList2 = new ArrayList<>();
        ImageButton driver = (ImageButton)findViewById(R.id.driver);
        driver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the driver login on top of this screen, which stays on the back stack.
                Intent intent = new Intent(HomeActivity.this, DriverLoginActivity.class);
                startActivity(intent);
            }
        });
        object = (SingleToneObjects)getApplicationContext();
        // The base URL lives on the application object, so once any screen has fetched it this
        // screen skips the lookup; the online check is made only on this branch.
        if (object.baseURL == null) {
            GetBaseUrl getBaseUrl = new GetBaseUrl();
            getBaseUrl.execute();
        }
        else {
            if (object.isOnline(context)) {
                AsyncCallWS task = new AsyncCallWS();
                task.execute();
            } else {
                AlertDialog alertDialog = new AlertDialog.Builder(HomeActivity.this).create();
                alertDialog.setTitle(R.string.error);
                alertDialog.setMessage(getString(R.string.no_internet));

                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        }
    }
    /**
     * Fetches the service base URL when none is stored yet, then hands over to AsyncCallWS.
     */
    private class GetBaseUrl extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(Void... params) {
            ServiceInterface serviceInterface = new ServiceInterface(HomeActivity.this);
            obj = serviceInterface.getCurrentBaseUrl();
            if (obj != null) {
                try {
                    // The "result" string must parse as a JSON array whose first element has
                    // "baseurl"; otherwise the error is printed, baseURL stays null and
                    // onPostExecute shows the error dialog.
                    String jsonStr = obj.getString("result");
                    JSONArray dataArray = new JSONArray(jsonStr);
                    if (dataArray.length() > 0) {
                        JSONObject temp = dataArray.getJSONObject(0);
                        object.baseURL = temp.getString("baseurl");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            if (object.baseURL != null) {
                // Started before this task's dialog is dismissed below; its onPreExecute shows its
                // own dialog at once, so a dialog stays up between the two tasks.
                AsyncCallWS task = new AsyncCallWS();
                task.execute();
            }
            else {
                AlertDialog alertDialog = new AlertDialog.Builder(HomeActivity.this).create();
                alertDialog.setTitle(R.string.error);
                alertDialog.setMessage(getString(R.string.errorhappened));

                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                alertDialog.show();
            }
            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(HomeActivity.this);
            String loading = getString(R.string.wait);
            progressDialog.setMessage(loading);
            progressDialog.show();
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        @Override
        protected void onProgressUpdate(Void... values) {}
    }
        /**
         * Loads the routes of routeId from the base URL into arrayList and arrayList2, then builds
         * the list or shows an error.
         */
        private class AsyncCallWS extends AsyncTask<Void, Void, Void> {
            private ProgressDialog progressDialog;

            @Override
            protected Void doInBackground(Void... params) {
                ServiceInterface serviceInterface = new ServiceInterface(HomeActivity.this);
                // Only this network call and the parsing below run in the background; the list is
                // built in onPostExecute on the UI thread.
                obj = serviceInterface.getRoutes(Integer.parseInt(routeId), object.baseURL);
                if (obj != null) {
                    try {
                        String jsonStr = obj.getString("result");
                        JSONArray dataArray = new JSONArray(jsonStr);

                        // A missing key in any element throws and ends the loop, keeping the
                        // routes already added. Example: if the third element lacks "color", the
                        // throw comes before either add, so only rows 0 and 1 are shown.
                        for(int i = 0; i < dataArray.length(); i++) {
                            JSONObject temp = dataArray.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<>();
                            map.put("id", temp.getString("id"));
                            map.put("name", temp.getString("name"));
                            map.put("startlatitude", temp.getString("startlatitude"));
                            map.put("startlongitude", temp.getString("startlongitude"));
                            map.put("endlatitude", temp.getString("endlatitude"));
                            map.put("endlongitude", temp.getString("endlongitude"));
                            map.put("points", temp.getString("points"));
                            map.put("status", temp.getString("status"));
                            map.put("color", temp.getString("color"));

                            HashMap<String, String> map2 = new HashMap<>();
                            map2.put("id", temp.getString("id"));
                            map2.put("name", temp.getString("name"));
                            map2.put("startlatitude", temp.getString("startlatitude"));
                            map2.put("startlongitude", temp.getString("startlongitude"));
                            map2.put("endlatitude", temp.getString("endlatitude"));
                            map2.put("endlongitude", temp.getString("endlongitude"));
                            map2.put("points", temp.getString("points"));
                            map2.put("status", temp.getString("status"));
                            map2.put("color", temp.getString("color"));
                            map2.put("times_image", temp.getString("times_image"));
                            map2.put("stations_image", temp.getString("stations_image"));
                            map2.put("info_image", temp.getString("info_image"));
                            map2.put("info_image_2", temp.getString("info_image_2"));
                            map2.put("info_text", temp.getString("info_text"));
                            // Both lists get one entry per pass, added once both maps are built,
                            // so a position indexes the same route in each.
                            arrayList.add(map);
                            arrayList2.add(map2);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

                @Override
                protected void onPostExecute(Void result) {
                // An empty list, from a failed call, an empty array or a bad first element, shows
                // the error dialog instead.
                if (arrayList != null && arrayList.size() > 0) {
                    // Both text columns are bound to the route name; getView below decides which
                    // of the two is visible.
                    SimpleAdapter adapter = new SimpleAdapter(context, arrayList, R.layout.buscell, new String[]{"name", "name"}, new int[]{R.id.textLeft, R.id.textRight}) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View v = super.getView(position, convertView, parent);
                            TextView textLeft = (TextView) v.findViewById(R.id.textLeft);
                            TextView textRight = (TextView) v.findViewById(R.id.textRight);
                            // Each text is shown with the image at the other end of the row.
                            ImageView imageLeft = (ImageView) v.findViewById(R.id.imageLeft);
                            ImageView imageRight = (ImageView) v.findViewById(R.id.imageRight);
                            // Icons and visibility are set on every call because a recycled
                            // convertView keeps the state of the row it last showed. Rows
                            // alternate: position 2 is even and shows textLeft, position 3 shows
                            // textRight; row 0 has the even layout but the iconbus2 icon.
                            if (position == 0) {
                                imageLeft.setImageResource(R.drawable.iconbus2);
                                imageRight.setImageResource(R.drawable.iconbus2);
                                textLeft.setVisibility(View.VISIBLE);
                                imageRight.setVisibility(View.VISIBLE);
                                textRight.setVisibility(View.INVISIBLE);
                                imageLeft.setVisibility(View.INVISIBLE);
                            } else {
                                imageLeft.setImageResource(R.drawable.iconbus);
                                imageRight.setImageResource(R.drawable.iconbus);
                                if (position % 2 == 0) {
                                    textLeft.setVisibility(View.VISIBLE);
                                    imageRight.setVisibility(View.VISIBLE);
                                    textRight.setVisibility(View.INVISIBLE);
                                    imageLeft.setVisibility(View.INVISIBLE);
                                } else {
                                    textLeft.setVisibility(View.INVISIBLE);
                                    imageRight.setVisibility(View.INVISIBLE);
                                    textRight.setVisibility(View.VISIBLE);
                                    imageLeft.setVisibility(View.VISIBLE);
                                }
                            }
                            return v;
                        }
                    };
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The position indexes both lists alike, so map and routeDetails
                            // describe the same route.
                            HashMap<String, String> map = arrayList.get(position);
                            Intent intent = new Intent(HomeActivity.this, MapsActivity.class);
                            Bundle extras = new Bundle();


                            HashMap<String, String> routeDetails = arrayList2.get(position);
                            String timesImage = routeDetails.get("times_image");
                            String stationImage = routeDetails.get("stations_image");
                            String infoImage = routeDetails.get("info_image");
                            String infoImage2 = routeDetails.get("info_image_2");
                            String infoText = routeDetails.get("info_text");

                            // Rows 1 to 3 open RetrievedImageActivity with the parent route id,
                            // the row number as a string and the five image and info strings; rows
                            // above 3 start nothing.
                            if (position == 1 || position == 2 || position == 3) {
                                extras.putString("id", map.get("id"));
                                extras.putString("parentrouteid", routeId);
                                extras.putSerializable("route", map);
                                Intent i = new Intent(HomeActivity.this, RetrievedImageActivity.class);
                                i.putExtra("routeId",routeId);
                                i.putExtra("position",position + "");
                                i.putExtra("times_image",timesImage);
                                i.putExtra("stations_image", stationImage);
                                i.putExtra("info_image", infoImage);
                                i.putExtra("info_image_2", infoImage2);
                                i.putExtra("info_text", infoText);
                                startActivity(i);
                            } else if (position == 0) {

                                // Row 0 opens the map of all routes: MapsActivity gets id "0", the
                                // parent route id and every route that has a start position.
                                extras.putString("id", "0");
                                extras.putString("parentrouteid", routeId);
                                ArrayList<HashMap<String, String>> newarray = new ArrayList<>();
                                for (int i = 0; i < arrayList.size(); i++) {
                                    HashMap<String, String> newmap = arrayList.get(i);
                                    // The test compares strings, so only the exact text "0"
                                    // excludes a route and "0.0" is kept. Example: routes starting
                                    // at ("0","0"), ("0","5") and ("3","5") leave only the third.
                                    if ((!newmap.get("startlatitude").equals("0")) &&
                                            (!newmap.get("startlongitude").equals("0"))) {
                                        newarray.add(newmap);
                                    }
                                }
                                extras.putSerializable("routes", newarray);
                                intent.putExtras(extras);
                                startActivity(intent);
                            }
                        }
                    });
                } else {
                    AlertDialog alertDialog = new AlertDialog.Builder(HomeActivity.this).create();
                    alertDialog.setTitle(R.string.error);
                    alertDialog.setMessage(getString(R.string.errorhappened));
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                }
                // Reached on both branches, so the dialog from onPreExecute is always closed.
                progressDialog.dismiss();
            }

                @Override
                protected void onPreExecute() {
                    progressDialog = new ProgressDialog(HomeActivity.this);
                    String loading = getString(R.string.wait);
                    progressDialog.setMessage(loading);
                    progressDialog.show();
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
            }

                @Override
                protected void onProgressUpdate(Void... values) {}
    }

}
