package se.belreren.daniel.eibsolar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;

import org.junit.Test;
import org.robolectric.Robolectric;

import se.belreren.daniel.eibsolar.model.SolarType;

public class MainActivityTest extends AppTest {

    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void listsFacilitiesAndOpensTheirDashboards() throws Exception {
        signIn("anna", "sunshine");
        final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 3);
        assertEquals("3/2", text(activity, R.id.tvOnline));
        assertEquals(HelperClass.formatNumber(11.1), text(activity, R.id.tvPower));

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> shown(activity) instanceof DashboardFragment);
        assertEquals("2", shown(activity).getArguments().getString("facilityIndex"));
        assertEquals(0, shown(activity).getArguments().getInt("has_sold"));

        activity.onBackPressed();
        waitFor(() -> shown(activity) instanceof StatusFragment && list.getChildCount() == 3);
        activity.findViewById(R.id.llTopDesc).performClick();
        waitFor(() -> shown(activity) instanceof DashboardFragment);
        assertEquals("all", shown(activity).getArguments().getString("facilityIndex"));
        assertEquals(1, shown(activity).getArguments().getInt("has_bought"));
    }
}
