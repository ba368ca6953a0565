/*
 * Base of the app tests. Before each test it starts a StubServer on a port the system picks,
 * loaded with the users, facilities and readings from data(), and points RequestTask.baseUrl at
 * it; after each test it stops it. Helpers store credentials as LoginActivity does, wait on the
 * main looper for requests that run on real threads, send a tap, and read a TextView's text.
 */
package se.belreren.daniel.eibsolar;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import se.belreren.daniel.eibsolar.service.RequestTask;
import stubserver.StubServer;

/**
 * Runs the app under Robolectric against the stub server on a free port. anna has three
 * facilities, Barn offline; solo has one.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected StubServer server;

    /**
     * A fresh mutable list on each call, so an override can take this list and add lines.
     */
    protected List<String> data() {
        return new ArrayList<>(Arrays.asList(
                "user anna sunshine",
                "user solo one",
                "facility anna 1 rpi-1 6.5 1 1 1 Villa",
                "facility anna 2 rpi-2 4.0 1 0 0 Garage",
                "facility anna 3 rpi-3 10.0 1 1 0 Barn",
                "facility solo 1 rpi-5 3.0 1 0 0 Cabin",
                "reading rpi-1 -1 3200 1200 0",
                "reading rpi-1 -2 4000 2000 0",
                "reading rpi-2 -1 1500 0 0",
                "reading rpi-3 -5 6400 3000 0",
                "reading rpi-5 -1 2500000 0 0",
                "reading rpi-5 -3 4000000 0 0"));
    }

    @Before
    public void startServer() throws Exception {
        server = new StubServer(data());
        // Port 0 lets the system pick a free port, read back by getPort for the base address.
        server.start(0);
        RequestTask.baseUrl = "http://localhost:" + server.getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static void signIn(String username, String password) {
        // commit, not apply, so the values are written before the activity under test reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("se.belreren.daniel.eibsolar", 0).edit()
                .putString("username", username).putString("password", password).commit();
    }

    /**
     * Idles the main looper until the condition holds; requests run on real threads.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten seconds at most; each round idles the looper, checks, then sleeps 20 ms so the
        // request threads can move on.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs posted work such as onPostExecute before the condition is checked.
            ShadowLooper.idleMainLooper();
            if (condition.call())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    /**
     * A finger's tap at x, y of the view.
     */
    protected static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point, 50 ms apart, which a view takes as a short tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Lets any click posted by the up event run before the caller checks.
        ShadowLooper.idleMainLooper();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
