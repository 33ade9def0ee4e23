package com.welviro.sportingbus;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import busservice.BusService;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Runs each test against a fresh bus service stand-in, reached as the app's HTTP proxy. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServiceTestBase {
    static final String BASE_URL = "http://dev.busservice.example/apitest/";
    BusService service;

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
}
