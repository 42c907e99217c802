/*
 * Base class of the Robolectric tests. Before each test it starts ApiServer on the "stubs"
 * directory and sets AppConfig.serverUrl to it; after each test it stops the server. The helpers
 * run the main looper, where Volley answers and fragment transactions run, and then read the
 * result: the shown fragment, the last started activity, or a condition polled until it holds.
 * silentServer redirects the app for tests that need a request to get no answer.
 */
package com.melvoro.apps.sedsed;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;

import com.google.firebase.auth.FirebaseAuth;
import com.melvoro.apps.sedsed.activities.MainActivity;
import com.melvoro.apps.sedsed.server.ApiServer;
import com.melvoro.apps.sedsed.utils.AppConfig;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the api.php replacement for each test and points the app at it, as the README's start
 * does; the device gets an ANDROID_ID, as every real one has.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        // A new server per test, so the paths in server.asked belong to this test alone.
        server = new ApiServer(new File("stubs"));
        AppConfig.serverUrl = server.url();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        FirebaseAuth.getInstance().d();
        // the host creates the manifest's providers; Robolectric leaves that to the test
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The fragment in MainActivity's frame, once the pending transactions have run. */
    protected static Fragment shown(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    /** The class (or action) of the activity started last; the queue of started ones is emptied. */
    protected static String lastStarted(Activity activity) {
        Intent last = shadowOf(activity).getNextStartedActivity();
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the older ones
        }
        // An explicit intent gives its class name, an implicit one gives its action, and no
        // started activity gives null.
        return last == null ? null : last.getComponent() == null ? last.getAction() : last.getComponent().getClassName();
    }

    /** Points the app at a server that takes each request and answers none, until it is closed. */
    protected static ServerSocket silentServer() throws IOException {
        // Port 0 lets the system pick a free port, and the socket binds to loopback only.
        // Connections are queued, up to a backlog of 10, but never accepted or answered, so
        // requests hang until they time out or the socket is closed.
        ServerSocket silent = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        // This replaces the URL set in startServer for the rest of the test.
        AppConfig.serverUrl = "http://127.0.0.1:" + silent.getLocalPort();
        return silent;
    }

    /** Runs the main looper until the condition holds, as Volley answers on it. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten-second limit checked between rounds with a 20 ms sleep each, so a condition that
        // never holds fails after at most about 500 rounds.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            // Idling runs the responses Volley has posted; the sleep gives its network threads
            // time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
