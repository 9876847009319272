/*
 * Sets up every app test. Each test gets a fresh ApiStandInServer and has the app's release URL
 * pointed at it. A device id is then set before the application's onCreate runs again. signIn,
 * pointAppAt and waitFor are shared helpers; waitFor is how tests see work whose replies are
 * posted to the main looper.
 */
package com.lanvitro.giroffo;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.lanvitro.giroffo.activity.StartActivity;
import com.lanvitro.giroffo.net.HttpConstant;
import com.lanvitro.giroffo.net.HttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import apistandin.ApiStandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: the stand-in API server on this machine, and the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ApiStandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new ApiStandInServer().start(0);
        // The URL is set and HttpUtils is reset before giveDeviceId runs onCreate again, so
        // whatever the app builds there uses this server.
        pointAppAt(server);
        giveDeviceId("a1b2c3d4e5f60718");
    }

    /** A TV has an ANDROID_ID, Robolectric none: set one, then start the app as the TV would. */
    public static void giveDeviceId(String id) {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, id);
        // Robolectric already ran onCreate before the id existed, so it runs again here.
        app.onCreate();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Signs in through StartActivity; answers the Intent it opens the home screen with. */
    static Intent signIn() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // StartActivity finishes itself once it has opened the next screen.
        waitFor(start::isFinishing);
        return shadowOf(start).getNextStartedActivity();
    }

    /** Sets HttpConstant.releaseUrl to the server, and drops the HttpUtils built for an earlier one. */
    public static void pointAppAt(ApiStandInServer server) throws Exception {
        HttpConstant.Companion.setReleaseUrl(server.baseUrl());
        // instance is a private static field. Nulling it makes the next instance() build a client
        // for the new URL.
        Field instance = HttpUtils.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs the main looper until the condition holds (network replies arrive on it), 10 s at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // idle runs the queued main-looper tasks, which include replies observed on the main
            // thread.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // The deadline is checked only after a try, so the condition is tested at least once.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The pause gives io threads time to progress between looper runs.
            Thread.sleep(10);
        }
    }
}
