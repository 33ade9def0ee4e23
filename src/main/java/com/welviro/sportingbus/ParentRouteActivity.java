/*
 * Loads and lists the parent's bus routes in two chained background stages. When the device is
 * online, AsyncCallWS2 fetches the server base URL and stores it in the shared application object.
 * Its onPostExecute then starts AsyncCallWS, which fetches the routes from that URL into arrayList
 * and binds them to a list whose rows alternate sides. Tapping a row opens HomeActivity with that
 * route. If there is no connection, or either stage fails, an error dialog is shown.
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

public class ParentRouteActivity extends AppCompatActivity {
    Context context;
    ListView listView;
    SingleToneObjects object;


    /**
     * One map per route, with keys id, name and status. It is filled on the background thread in
     * AsyncCallWS and read on the UI thread by the adapter and the click handler. A row's position
     * in the list equals its index here.
     */
    ArrayList<HashMap<String, String>> arrayList;
    /**
     * The last raw service response. Each task overwrites it.
     */
    JSONObject obj = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_route);

        getSupportActionBar().hide();
        context = getApplicationContext();
        listView = (ListView) findViewById(R.id.listView);

        arrayList = new ArrayList<HashMap<String, String>>();
        this.object = (SingleToneObjects) getApplicationContext();
        // Offline, no task runs and the list stays empty. The user sees only the dialog.
        if (object.isOnline(context)) {
            AsyncCallWS2 task = new AsyncCallWS2();
            task.execute();

        } else {

            AlertDialog alertDialog = new AlertDialog.Builder(ParentRouteActivity.this).create();
            alertDialog.setTitle(R.string.error);
            alertDialog.setMessage(getString(R.string.no_internet));

            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();
        }


    }

    /**
     * First stage: resolves the server base URL. The route fetch is started from its
     * onPostExecute, so the two requests always run in this order and never overlap.
     */
    private class AsyncCallWS2 extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(Void... params) {
            ServiceInterface serviceInterface = new ServiceInterface(ParentRouteActivity.this);
            // If the response is null, object.baseURL is left unchanged. A value stored on the
            // shared object by an earlier run therefore still lets the second stage go ahead.
            obj = serviceInterface.getCurrentBaseUrl();
            if (obj != null) {
                try {

                    // The result field holds a JSON array encoded as a string, so it is parsed a
                    // second time. Only element 0 is used. An empty array, a missing baseurl key
                    // or any parse error leaves baseURL as it was.
                    String jsonStr = obj.getString("result");
                    JSONArray data = new JSONArray(jsonStr);

                    if (data.length() > 0) {
                        JSONObject c = data.getJSONObject(0);
                        object.baseURL = c.getString("baseurl");
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // write Logic here after completion of callService
            if (object.baseURL != null) {
                // A non-null baseURL starts the second stage. If it is still null, the user gets
                // an error dialog instead.
                AsyncCallWS task = new AsyncCallWS();
                task.execute();
            }else{
                AlertDialog alertDialog = new AlertDialog.Builder(ParentRouteActivity.this).create();
                alertDialog.setTitle(R.string.error);
                alertDialog.setMessage(getString(R.string.errorhappened));

                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog.show();
            }

            // Dismissed after the next task has started. That task's onPreExecute has already
            // shown its own dialog, because execute runs onPreExecute on the calling UI thread.
            progressDialog.dismiss();

        }

        @Override
        protected void onPreExecute() {
            // hit before the callService is called
            progressDialog = new ProgressDialog(ParentRouteActivity.this);
            String loading = ParentRouteActivity.this.getString(R.string.wait);
            progressDialog.setMessage(loading);
            progressDialog.show();
            // The dialog cannot be cancelled with back or an outside tap. Only onPostExecute
            // closes it.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);

        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }


    /**
     * Second stage: fetches the routes for object.baseURL, fills arrayList, then binds it to the
     * list or shows an error.
     */
    private class AsyncCallWS extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(Void... params) {
            ServiceInterface serviceInterface = new ServiceInterface(ParentRouteActivity.this);
            obj = serviceInterface.getParentRoutes(object.baseURL);
            if (obj != null) {
                try {
                    // Each element must have id, name and status. If a key is missing, getString
                    // throws, the catch stops the loop, and the rows added before it are kept. For
                    // example, if the third element lacks status, two rows remain and are shown.
                    String jsonStr = obj.getString("result");
                    JSONArray data = new JSONArray(jsonStr);
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject c = data.getJSONObject(i);
                        HashMap<String, String> childData = new HashMap<String, String>();
                        childData.put("id", c.getString("id"));
                        childData.put("name", c.getString("name"));
                        childData.put("status", c.getString("status"));
                        arrayList.add(childData);
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // write Logic here after completion of callService
            if (arrayList != null && arrayList.size() > 0) {
                // Both text views are bound to the same name key. getView then hides one of them
                // in each row.
                SimpleAdapter simpleAdapter = new SimpleAdapter(context, arrayList, R.layout.buscell,
                        new String[]{"name", "name"}, new int[]{R.id.textLeft,
                        R.id.textRight}) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);
                        TextView textLeft = (TextView) v.findViewById(R.id.textLeft);
                        TextView textRight = (TextView) v.findViewById(R.id.textRight);
                        // Each text is shown with the image at the other end of the row.
                        ImageView imageLeft = (ImageView) v.findViewById(R.id.imageLeft);
                        ImageView imageRight = (ImageView) v.findViewById(R.id.imageRight);

                        // Even positions show the name on the left and odd positions on the right,
                        // so rows 0, 1 and 2 go left, right, left. Both branches set all four
                        // views because recycled rows keep their old visibility. INVISIBLE keeps
                        // the space of the hidden views, so every row has the same layout size.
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
                        return v;
                    }
                };

                listView.setAdapter(simpleAdapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                        // The clicked position indexes arrayList directly because the adapter is
                        // backed by that list. The whole map is passed as a Serializable extra,
                        // and its id is also passed as a separate string.
                        HashMap<String, String> b = arrayList.get(position);
                        Intent intent = new Intent(ParentRouteActivity.this, HomeActivity.class);
                        Bundle extras = new Bundle();
                        extras.putString("id", b.get("id"));
                        extras.putSerializable("route",b);
                        intent.putExtras(extras);
                        startActivity(intent);
                    }
                });

            } else {
                // Reached when the request returned null, the array was empty, or its first
                // element failed to parse.
                AlertDialog alertDialog = new AlertDialog.Builder(ParentRouteActivity.this).create();
                alertDialog.setTitle(R.string.error);
                alertDialog.setMessage(getString(R.string.errorhappened));

                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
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
            // hit before the callService is called
            progressDialog = new ProgressDialog(ParentRouteActivity.this);
            String loading = ParentRouteActivity.this.getString(R.string.wait);
            progressDialog.setMessage(loading);
            progressDialog.show();
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);

        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }
}
