/*
 * Checks that ChartTabActivity shows one action-bar tab per grouping and keeps the selected tab
 * and the ViewPager page in step in both directions. Facility charts get four tabs and the
 * community chart three, and the tests read the grouping argument each page's fragment receives.
 */
package se.belreren.daniel.eibsolar;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.app.ActionBar;

import org.junit.Test;
import org.robolectric.Robolectric;

import se.belreren.daniel.eibsolar.model.SolarType;

public class ChartTabActivityTest extends AppTest {

    /**
     * Only the facility and kind extras are set; the share flags are left out.
     */
    private static ChartTabActivity open(SolarType type) {
        signIn("anna", "sunshine");
        return Robolectric.buildActivity(ChartTabActivity.class, new Intent()
                .putExtra("facilityIndex", "1").putExtra("solar_type", type.getValue())).setup().get();
    }

    private static String tabs(ActionBar actionBar) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < actionBar.getTabCount(); i++)
            titles.append(actionBar.getTabAt(i).getText()).append(' ');
        // The titles are joined with spaces, so the result reads like "DAY MONTH YEAR TOTAL".
        return titles.toString().trim();
    }

    @Test
    public void aTabForEachGroupingInStepWithSwipes() throws Exception {
        ChartTabActivity activity = open(SolarType.MYPRODUCTION);
        ActionBar actionBar = activity.getSupportActionBar();
        assertEquals("DAY MONTH YEAR TOTAL", tabs(actionBar));
        // The chart opens on tab 1, the month.
        assertEquals(1, actionBar.getSelectedNavigationIndex());
        assertEquals(1, activity.mViewPager.getCurrentItem());

        actionBar.getTabAt(3).select();
        assertEquals(3, activity.mViewPager.getCurrentItem());
        // Moving the pager selects the matching tab.
        activity.mViewPager.setCurrentItem(0);
        assertEquals(0, actionBar.getSelectedNavigationIndex());
        waitFor(() -> activity.mSectionsPagerAdapter.getFragment(0) != null);
        assertEquals(0, activity.mSectionsPagerAdapter.getFragment(0).getArguments().getInt("grouping"));
    }

    @Test
    public void communityHasNoDayTab() throws Exception {
        ChartTabActivity activity = open(SolarType.COMMUNITYPRODUCTION);
        assertEquals("MONTH YEAR TOTAL", tabs(activity.getSupportActionBar()));
        assertEquals(1, activity.mViewPager.getCurrentItem());
        waitFor(() -> activity.mSectionsPagerAdapter.getFragment(1) != null);
        // Grouping keeps the facility numbering when the day tab is missing: community page 1 is
        // YEAR and gets grouping 2, as YEAR does at page 2 for a facility.
        assertEquals(2, activity.mSectionsPagerAdapter.getFragment(1).getArguments().getInt("grouping"));
    }
}
