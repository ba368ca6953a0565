/*
 * Checks the fragments MainActivity puts in its container: the facility list with its totals, the
 * dashboards its rows and header open, the back stack between them, and the drawer items. shown()
 * gives the fragment now in the container, and each test waits for that fragment to change before
 * reading its arguments. An account with a single facility skips the list and opens its dashboard
 * at once.
 */
package se.belreren.daniel.eibsolar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;

import org.junit.Test;
import org.robolectric.Robolectric;

import se.belreren.daniel.eibsolar.model.SolarType;

public class MainActivityTest extends AppTest {

    /**
     * Other tests use this too, to find the fragment now shown.
     */
    static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void listsFacilitiesAndOpensTheirDashboards() throws Exception {
        signIn("anna", "sunshine");
        final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 3);
        // The online count, then the total power of all rows.
        assertEquals("3/2", text(activity, R.id.tvOnline));
        assertEquals(HelperClass.formatNumber(11.1), text(activity, R.id.tvPower));
        assertEquals(HelperClass.formatNumber(1.5) + " kW",
                text(list.findViewHolderForAdapterPosition(1).itemView, R.id.power));

        // Row 1 opens the dashboard of facility "2", which has no sold.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> shown(activity) instanceof DashboardFragment);
        assertEquals("2", shown(activity).getArguments().getString("facilityIndex"));
        assertEquals(0, shown(activity).getArguments().getInt("has_sold"));

        // Back returns to the list, whose menu refresh reloads it.
        activity.onBackPressed();
        waitFor(() -> shown(activity) instanceof StatusFragment
                && ((RecyclerView) activity.findViewById(R.id.list)).getChildCount() == 3);
        // Raising this newest reading from 1.5 to 2.5 kW lifts the total of 11.1 by 1.0 to 12.1
        // after the menu refresh.
        server.facilities.get(1).readings.lastEntry().getValue()[0] = 2500;
        assertTrue(shadowOf(activity).clickMenuItem(R.id.refresh_solar_drawer));
        waitFor(() -> text(activity, R.id.tvPower).equals(HelperClass.formatNumber(12.1)));

        // The header opens the combined dashboard of all facilities, and the list stays below it
        // on the back stack.
        activity.findViewById(R.id.llTopDesc).performClick();
        waitFor(() -> shown(activity) instanceof DashboardFragment);
        assertEquals("all", shown(activity).getArguments().getString("facilityIndex"));
        assertEquals(1, shown(activity).getArguments().getInt("has_bought"));
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void oneFacilityOpensItsDashboardAtOnce() throws Exception {
        // An account whose list has one facility.
        signIn("solo", "one");
        final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> shown(activity) instanceof DashboardFragment);
        assertEquals("all", shown(activity).getArguments().getString("facilityIndex"));
        // Back leaves instead of returning to the list that would forward again.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void drawerItemsOpenTheirScreens() throws Exception {
        signIn("anna", "sunshine");
        final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // Community power now opens a fragment, while community energy starts an activity.
        activity.onNavigationItemSelected(menu.findItem(R.id.nav_community));
        waitFor(() -> shown(activity) instanceof SolarFragment);
        assertEquals(SolarType.COMMUNITYPRODUCTION.getValue(), shown(activity).getArguments().getInt("solar_type"));
        activity.onNavigationItemSelected(menu.findItem(R.id.nav_add));
        waitFor(() -> shown(activity) instanceof AddFragment);
        activity.onNavigationItemSelected(menu.findItem(R.id.nav_myprod));
        waitFor(() -> shown(activity) instanceof StatusFragment);
        activity.onNavigationItemSelected(menu.findItem(R.id.nav_community_energy));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChartTabActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(SolarType.COMMUNITYPRODUCTION.getValue(), next.getIntExtra("solar_type", -1));
    }
}
