/*
 * Signs a driver in and moves on to route selection. A tap on the login button checks connectivity
 * and a non-empty username. It then runs two background tasks in turn. The first fetches the
 * service base URL and stores it on the shared application object. The second starts only once a
 * base URL is set, and sends the credentials to that URL. A successful reply's first row is stored
 * as the current user and ChooseRoute replaces this screen; every other outcome shows an error
 * dialog and leaves the screen open. Both tasks write the same obj field.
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
import android.widget.EditText;

import extras.ServiceInterface;
import extras.SingleToneObjects;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DriverLoginActivity extends AppCompatActivity {

    Context context;
    /**
     * Reply of the latest service call: the base-URL task fills it, then the login task overwrites
     * it, first with the whole reply and then with that reply's first row.
     */
    JSONObject obj;
    /**
     * Application-wide state, read here for the connectivity check and the base URL, and given the
     * signed-in user.
     */
    SingleToneObjects object;
    /**
     * Copied from the form at tap time so the background login reads fixed values rather than the
     * live fields.
     */
    String currentUsername;
    String currentPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_login);
        getSupportActionBar().hide();
        context = getApplicationContext();
        final EditText username = (EditText) findViewById(R.id.username);
        final EditText password = (EditText) findViewById(R.id.password);
        Button loginButton = (Button)findViewById(R.id.loginButton);
        // The cast needs the app's Application object to be a SingleToneObjects, otherwise
        // onCreate throws ClassCastException.
        object = (SingleToneObjects)getApplication();
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (object.isOnline(context)) {
                    // Only the username must be non-empty; the password is sent as typed, even
                    // when blank.
                    if (username.getText() != null && username.getText().length() > 0) {
                        currentUsername = username.getText().toString();
                        currentPassword = password.getText().toString();
                        // The base URL is looked up again on every tap; the login task is started
                        // from this task's onPostExecute, so the two requests never overlap.
                        AsyncCallWS2 task = new AsyncCallWS2();
                        task.execute();
                    }
                    else {
                        AlertDialog alertDialog = new AlertDialog.Builder(DriverLoginActivity.this).create();
                        alertDialog.setTitle(getResources().getString(R.string.error));
                        alertDialog.setMessage(getResources().getString(R.string.incompletefields));

                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog.show();
                    }
                }
                else {
                    // Offline, no request is made at all; the user has to tap again once
                    // connected.
                    AlertDialog alertDialog = new AlertDialog.Builder(DriverLoginActivity.this).create();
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
        });
    }
    /**
     * First step of login: looks up the service base URL, and its outcome decides whether
     * AsyncCallWS is started.
     */
    private class AsyncCallWS2 extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(Void... params) {
            ServiceInterface serviceInterface = new ServiceInterface(DriverLoginActivity.this);
            // Expected reply: a "result" string holding a JSON array whose first element has
            // "baseurl"; an empty array or any parse error leaves object.baseURL as it was.
            obj = serviceInterface.getCurrentBaseUrl();
            if (obj != null) {
                try {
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
            // The check reads the shared field, so a base URL stored by an earlier screen or tap
            // still lets login go on when this fetch failed.
            if (object.baseURL != null) {
                // execute() runs the new task's onPreExecute at once on this thread, so its
                // progress dialog is up before this task's dialog is dismissed below.
                AsyncCallWS task = new AsyncCallWS();
                task.execute();
            }
            else {
                AlertDialog alertDialog = new AlertDialog.Builder(DriverLoginActivity.this).create();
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
            progressDialog = new ProgressDialog(DriverLoginActivity.this);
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
     * Second step of login: sends the stored username and password to the base URL from
     * AsyncCallWS2, then turns the reply into the current user.
     */
    private class AsyncCallWS extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(Void... params) {
            ServiceInterface serviceInterface = new ServiceInterface(DriverLoginActivity.this);
            // Only the network call runs in the background; parsing, dialogs and navigation happen
            // in onPostExecute on the UI thread.
            obj = serviceInterface.loginDriver(currentUsername, currentPassword, object.baseURL);
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            if (obj != null) {
                try {
                    String jsonStr = obj.getString("result");
                    // An empty array is handled like a failed call and shows the generic error
                    // dialog.
                    JSONArray dataArray = new JSONArray(jsonStr);
                    if (dataArray.length() > 0) {
                        // From here obj holds the user row, not the full reply.
                        obj = (JSONObject)dataArray.get(0);
                        HashMap<String, String> map = new HashMap<>();
                        // getString throws JSONException when any of these twelve keys is missing,
                        // which skips the rest, including navigation, and ends in the catch's
                        // error dialog.
                        map.put("id", obj.getString("id"));
                        map.put("busid", obj.getString("busid"));
                        map.put("username", obj.getString("username"));
                        map.put("password", obj.getString("password"));
                        map.put("status", obj.getString("status"));
                        map.put("routeid", obj.getString("routeid"));
                        map.put("direction", obj.getString("direction"));
                        map.put("counter", obj.getString("counter"));
                        map.put("route", obj.getString("route"));
                        map.put("mobile", obj.getString("mobile"));
                        map.put("busname", obj.getString("busname"));
                        map.put("capacity", obj.getString("capacity"));
                        // Error and ErrorMessage are copied only when Error is present, and then
                        // ErrorMessage must exist too or the catch below runs; with both present
                        // the login still goes on to ChooseRoute.
                        if (obj.has("Error")) {
                            map.put("Error", obj.getString("Error"));
                            map.put("ErrorMessage", obj.getString("ErrorMessage"));
                        }
                        object.setCurrentUser(map);
                        object.isLogout = false;

                        Intent intent = new Intent(DriverLoginActivity.this, ChooseRoute.class);
                        startActivity(intent);
                        // finish() takes the login screen off the back stack, so Back from
                        // ChooseRoute does not return here.
                        finish();
                    }
                    else {
                        AlertDialog alertDialog = new AlertDialog.Builder(DriverLoginActivity.this).create();
                        alertDialog.setTitle(getResources().getString(R.string.error));
                        alertDialog.setMessage(getResources().getString(R.string.errorhappened));

                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AlertDialog alertDialog = new AlertDialog.Builder(DriverLoginActivity.this).create();
                    alertDialog.setTitle(getResources().getString(R.string.error));
                    alertDialog.setMessage(getResources().getString(R.string.errorhappened));

                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                }
            }
            else {
                AlertDialog alertDialog = new AlertDialog.Builder(DriverLoginActivity.this).create();
                alertDialog.setTitle(getResources().getString(R.string.error));
                alertDialog.setMessage(getResources().getString(R.string.errorhappened));

                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            }
            // Reached on every branch, including after startActivity and finish() above.
            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(DriverLoginActivity.this);
            String loading = "Please wait...";
            progressDialog.setMessage(loading);
            progressDialog.show();
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        @Override
        protected void onProgressUpdate(Void... values) {}
    }

}
