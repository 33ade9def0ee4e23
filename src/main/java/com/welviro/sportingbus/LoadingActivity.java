/*
 * Shows a splash screen for about three seconds, then opens the tutorial on the first launch or
 * MainActivity on later ones. Crash reporting is set up first; a background thread waits, makes
 * the choice and closes this screen.
 */
package com.welviro.sportingbus;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;

import extras.SingleToneObjects;

import io.fabric.sdk.android.Fabric;

public class LoadingActivity extends AppCompatActivity {

    Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both Crashlytics kits, Java and NDK, are registered before the layout and the timer are
        // set up.
        Fabric fabric = new Fabric.Builder(this)
                .kits(new Crashlytics(), new CrashlyticsNdk())
                .debuggable(true)
                .build();
        Fabric.with(fabric);
        setContentView(R.layout.activity_loading);
        getSupportActionBar().hide();
        context = this;
        Thread timerThread = new Thread(){
            public void run(){
                try{
                    sleep(3000);
                }catch(InterruptedException e){
                    e.printStackTrace();
                }finally{
                    // Nothing opens once the splash screen has been closed during the wait.
                    if (!isFinishing()) {
                        SharedPreferences prefs = getSharedPreferences("firstscreen", Context.MODE_PRIVATE);
                        // A missing value marks the first launch; any stored value sends the user
                        // straight to MainActivity.
                        String restoredText = prefs.getString("firstscreen", null);
                        if (restoredText != null) {
                            Intent i = new Intent(context, MainActivity.class);
                            startActivity(i);
                        }
                        else {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("firstscreen", "firstscreen");
                            // commit() writes synchronously, so the marker is stored before the
                            // tutorial opens and later launches skip it even if the tutorial is
                            // left early.
                            editor.commit();
                            SingleToneObjects object = (SingleToneObjects) getApplicationContext();
                            object.firstTimeToutrial = true;
                            Intent i = new Intent(context, ToutrialActivity.class);
                            startActivity(i);
                        }
                    }
                    // Runs whether or not a screen was started, so the splash never stays on the
                    // back stack.
                    finish();
                }
            }
        };
        timerThread.start();
    }
}
