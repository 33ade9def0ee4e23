package com.welviro.sportingbus;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import busservice.BusService;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs each test against a fresh bus service stand-in, reached as the app's HTTP proxy. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServiceTestBase {
    protected static final String BASE_URL = "http://dev.busservice.example/apitest/";
    protected BusService service;

    @Before
    public void startService() throws Exception {
        service = BusService.start(0);
        service.useAsProxy();
    }

    @After
    public void stopService() {
        service.stop();
    }

    /** Runs the main looper, letting background work finish, until the condition holds. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Takes the device off the network, as the screens' isOnline checks see it. */
    static void goOffline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
    }
}
