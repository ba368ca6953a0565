/*
 * Checks the dashboard opened from a row of the facility list: which cards it shows, what tapping
 * them starts, and the power-now figures of SolarFragment. openDashboard() signs in, waits for the
 * list's three rows, taps one and waits until the power-now text is filled and its progress bar
 * hidden. The reload test changes readings on the test server between refreshes, then stops the
 * server to check that a failed request keeps the last values. Other tests cover rejected
 * credentials and the community view.
 */
package se.belreren.daniel.eibsolar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import se.belreren.daniel.eibsolar.model.SolarType;

/**
 * The dashboard and its power now (SolarFragment), opened from the facility list.
 */
public class DashboardTest extends AppTest {

    /**
     * Row 0 is Villa, row 1 the Garage without bought and row 2 the offline facility, as the tests
     * below assert.
     */
    private MainActivity openDashboard(int row) throws Exception {
        signIn("anna", "sunshine");
        final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        // Three rows means the list has loaded; the row's view holder exists only then.
        waitFor(() -> list.getChildCount() == 3);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        // The filled percentage and the hidden progress bar together mark the power-now load as
        // done.
        waitFor(() -> activity.findViewById(R.id.tvMidSun) != null && text(activity, R.id.tvMidSun).length() > 0
                && activity.findViewById(R.id.progressBarChart).getVisibility() == View.INVISIBLE);
        return activity;
    }

    private static SolarFragment solarFragment(MainActivity activity) {
        // SolarFragment sits inside the dashboard, so it is found through the shown fragment's
        // child manager, not the activity's.
        return (SolarFragment) MainActivityTest.shown(activity).getChildFragmentManager().findFragmentById(R.id.prodNowChart);
    }

    private static Intent tapAndGetStarted(MainActivity activity, int id) {
        View card = activity.findViewById(id);
        tap(card, card.getWidth() / 2f, card.getHeight() / 2f);
        // getNextStartedActivity consumes the intent, so each call sees only the tap just made;
        // null would mean the tap started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void cardsFollowTheFlagsAndOpenTheDetails() throws Exception {
        MainActivity activity = openDashboard(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.card_consumption).getVisibility());
        // The power-now card opens the day curve, and the production and consumption cards open
        // the bar charts with their kind.
        Intent line = tapAndGetStarted(activity, R.id.prodNowChart);
        assertEquals(LineChartActivity.class.getName(), line.getComponent().getClassName());
        assertEquals("1", line.getStringExtra("facilityIndex"));
        Intent production = tapAndGetStarted(activity, R.id.prodchart);
        assertEquals(ChartTabActivity.class.getName(), production.getComponent().getClassName());
        assertEquals(SolarType.MYPRODUCTION.getValue(), production.getIntExtra("solar_type", -1));
        assertEquals(1, production.getIntExtra("has_sold", -1));
        Intent consumption = tapAndGetStarted(activity, R.id.conschart);
        assertEquals(SolarType.MYCONSUMPTION.getValue(), consumption.getIntExtra("solar_type", -1));

        // Garage has no bought: no consumption card.
        activity = openDashboard(1);
        assertEquals(View.GONE, activity.findViewById(R.id.card_consumption).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.card_production).getVisibility());
    }

    @Test
    public void showsPowerNowOfAFacilityAndTellsWhenItIsOffline() throws Exception {
        MainActivity activity = openDashboard(0);
        // 3.2 kW out of a 4.0 kWp maximum gives the 80 % shown.
        assertEquals("Power: " + HelperClass.formatNumber(3.2) + " kW", text(activity, R.id.tvLastHour));
        assertEquals("Max: " + HelperClass.formatNumber(4.0) + " kWp", text(activity, R.id.tvMax));
        assertEquals("80 %", text(activity, R.id.tvMidSun));
        assertTrue(text(activity, R.id.tvTop).startsWith("Villa\n"));
        assertEquals(View.GONE, activity.findViewById(R.id.textViewInfo).getVisibility());

        // Row 2 is offline: the info line appears, in the colour asserted.
        activity = openDashboard(2);
        View info = activity.findViewById(R.id.textViewInfo);
        assertEquals(View.VISIBLE, info.getVisibility());
        assertTrue(text(activity, R.id.textViewInfo).startsWith("Offline"));
        assertEquals(Color.parseColor("#FFC107"), ((ColorDrawable) info.getBackground()).getColor());
    }

    @Test
    public void menuTimerAndSwipeReload() throws Exception {
        final MainActivity activity = openDashboard(0);
        // The facility's newest reading array is changed in place, so the next request sees the
        // new first value; 5000 shows as 5.0 kW.
        long[] latest = server.facilities.get(0).readings.lastEntry().getValue();
        latest[0] = 5000;
        assertTrue(shadowOf(activity).clickMenuItem(R.id.refresh_solar_drawer));
        waitFor(() -> text(activity, R.id.tvLastHour).equals("Power: " + HelperClass.formatNumber(5.0) + " kW"));
        latest[0] = 6000;
        // Runs the fragment's refresh task directly, without waiting for its timer.
        solarFragment(activity).refreshTask.run();
        waitFor(() -> text(activity, R.id.tvLastHour).equals("Power: " + HelperClass.formatNumber(6.0) + " kW"));
        latest[0] = 7000;
        // SwipeRefreshLayout keeps its listener in a private field, so the test reads it by
        // reflection and calls it as a pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipe_container))).onRefresh();
        waitFor(() -> text(activity, R.id.tvLastHour).equals("Power: " + HelperClass.formatNumber(7.0) + " kW"));

        // A refresh that fails keeps the power shown.
        PausedExecutorService requests = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(requests);
        // With requests paused and the server stopped, the menu refresh fails once it runs; the
        // text must still show 7.0 kW.
        server.stop();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.refresh_solar_drawer));
        requests.runAll();
        ShadowLooper.idleMainLooper();
        assertEquals("Power: " + HelperClass.formatNumber(7.0) + " kW", text(activity, R.id.tvLastHour));
    }

    @Test
    public void unknownCredentialsShowAnErrorAndPowerNowSignsOut() throws Exception {
        // A wrong password, so the server rejects the requests.
        signIn("anna", "wrong");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The list's answer is no list: an error, and no dashboard opens for it.
        waitFor(() -> "Server error".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(MainActivityTest.shown(activity) instanceof StatusFragment);
        // Power now answers Status 86, which signs out.
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_community));
        // Signing out starts WelcomeActivity and stores an empty user name.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(WelcomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", activity.getSharedPreferences("se.belreren.daniel.eibsolar", 0).getString("username", null));
    }

    @Test
    public void communityShowsMegawattsRecordAndFacilities() throws Exception {
        signIn("anna", "sunshine");
        final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.onNavigationItemSelected(((android.support.design.widget.NavigationView) activity.findViewById(R.id.nav_view))
                .getMenu().findItem(R.id.nav_community));
        waitFor(() -> activity.findViewById(R.id.tvLastHour) != null && text(activity, R.id.tvLastHour).length() > 0);
        // Community power is in megawatts; the header counts the facilities.
        assertEquals("Power: " + HelperClass.formatNumber(2.5047) + " MW", text(activity, R.id.tvLastHour));
        assertEquals("Record: " + HelperClass.formatNumber(4.0) + " MW", text(activity, R.id.tvMax));
        assertTrue(text(activity, R.id.tvTop).startsWith("Production from 4 facilities\n"));
    }
}
