/*
 * Start screen with three ways into the app: the routes list, the tutorial and the driver area.
 * The driver button reads login state from the shared application object when it is tapped, and
 * opens either the driver login or route choice. The class also has helpers for checking runtime
 * permissions and for opening the system location settings.
 */
package com.welviro.sportingbus;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import extras.SingleToneObjects;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * Request code sent with the location settings intent. onActivityResult does not read it.
     */
    private static final int PERMISSION_LOCATION_REQUEST_CODE = 1;
    private static final String[] requiredPermissions =
            new String[]{
        Manifest.permission.ACCESS_FINE_LOCATION,
    };
    int MY_REQUEST_CODE = 10000;


    Context context;
    SingleToneObjects object;
    boolean isStartcallingUpdating = false;
    Location currentLocation;
    JSONObject obj = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        context = getApplicationContext();
        getSupportActionBar().hide();

        Button routeBtn = (Button) findViewById(R.id.routesbtn);
        Button toutrialBtn = (Button) findViewById(R.id.toutrialbtn);
        // The cast only works if the app's Application class is SingleToneObjects. The driver
        // handler reads currentUser and isLogout from this shared object each time it is clicked,
        // so a login or logout on another screen takes effect without recreating this activity.
        this.object = (SingleToneObjects) getApplicationContext();


        routeBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {

                Intent intent = new Intent(MainActivity.this, ParentRouteActivity.class);
                startActivity(intent);

            }
        });


        toutrialBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {

                Intent intent = new Intent(MainActivity.this, ToutrialActivity.class);
                startActivity(intent);

            }
        });

        ImageButton driver = (ImageButton) findViewById(R.id.driver);

        driver.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                // The driver has to log in when there is no user, when the user has no id, or when
                // isLogout is set. The null check on currentUser comes first so that get is never
                // called on null. In every other case the driver goes straight to route choice.
                if (object.currentUser == null || object.currentUser.get("id") == null || object.isLogout) {
                    Intent intent = new Intent(MainActivity.this, DriverLoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MainActivity.this, ChooseRoute.class);
                    startActivity(intent);

                }
            }
        });

    }


    /**
     * Opens the system location settings with PERMISSION_LOCATION_REQUEST_CODE; the context
     * argument is ignored and the result reaches the empty onActivityResult.
     */
    public  void startInstalledAppDetailsActivity(final Context context) {
        final Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(i, PERMISSION_LOCATION_REQUEST_CODE);

    }

    /**
     * Returns true only when every listed permission is granted. Below Android 6.0 (API 23) the
     * runtime check is skipped and the result is true, because permissions are granted at install
     * there. An empty argument list also returns true.
     */
    public boolean hasPermissions(@NonNull String... permissions) {
        for (String permission : permissions)
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (checkSelfPermission(permission)
                    != PackageManager.PERMISSION_GRANTED)) {
                return false;
            }
        return true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

}
