/*
 * Shows a set of swipeable bar-chart pages for one facility and one solar type, both read from the
 * launching Intent's extras. SectionsPagerAdapter builds one BarChartFragment per page, and
 * onCreate adds one action-bar tab per page in the same order. A page-change listener and
 * onTabSelected keep the tab and the page in step, in both directions. For community production
 * the adapter shifts every position up by one section, so the first section is never shown.
 */
package se.belreren.daniel.eibsolar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import se.belreren.daniel.eibsolar.model.SolarType;

public class ChartTabActivity extends AppCompatActivity implements ActionBar.TabListener {

    /**
     * These keys must match the ones DashboardFragment.startChartTabActivity writes into the
     * Intent, or every value below reads as 0 or null.
     */
    private static final String ARG_SOLAR_TYPE = "solar_type";
    private static final String ARG_FACILITY_INDEX = "facilityIndex";
    private static final String ARG_HAS_ELCERT = "has_elcert";
    private static final String ARG_HAS_SOLD = "has_sold";
    private static final String ARG_HAS_BOUGHT = "has_bought";

    /**
     * Keyed by pager position, not by section number; filled only when the adapter's getItem runs
     * in this activity instance.
     */
    Map<Integer, BarChartFragment> mFragMap = new HashMap<>();
    String mIndex;
    SolarType mSolarType;
    private int mHasElcert;
    private int mHasSold;
    private int mHasBought;
    SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart_tab);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Bundle.getInt returns 0 for a missing key, so SolarType.fromInteger then receives 0.
            mSolarType = SolarType.fromInteger(extras.getInt(ARG_SOLAR_TYPE));
            mIndex = extras.getString(ARG_FACILITY_INDEX);
            mHasElcert = extras.getInt(ARG_HAS_ELCERT);
            mHasSold = extras.getInt(ARG_HAS_SOLD);
            mHasBought = extras.getInt(ARG_HAS_BOUGHT);
        }

        // The tab navigation mode needs the theme to supply a support action bar; without one,
        // actionBar is null here.
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        // Swiping selects the matching tab, and onTabSelected moves the pager when a tab is
        // tapped, so the two stay mirrored.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                actionBar.setSelectedNavigationItem(position);
            }
        });

        // Tabs are added in adapter order, so tab index equals page position; onTabSelected relies
        // on that when it passes tab.getPosition() to the pager.
        for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
            SpannableString ssb = new SpannableString(mSectionsPagerAdapter.getPageTitle(i));
            ssb.setSpan(HelperClass.getTypefaceSpanPrimary(this), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            actionBar.addTab(actionBar.newTab().setText(ssb).setTabListener(this));
        }

        // The activity title uses the bold secondary typeface, while the tab labels use the light
        // primary one.
        SpannableString ssb = new SpannableString(getString(R.string.title_activity_energy_over_time));
        ssb.setSpan(HelperClass.getTypefaceSpanSecondary(this), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(ssb);

        // Opens on the second page. For a normal type that is section index 1; for community
        // production, position 1 maps to section index 2.
        mViewPager.setCurrentItem(1);
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    /**
     * Turns pager positions into chart fragments and titles, applying the same
     * community-production shift in getItem and getPageTitle so each title matches its chart.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // Example: with COMMUNITYPRODUCTION, position 0 asks for section 1 and position 2 asks
            // for section 3, so section 0 is never requested.
            int offset = mSolarType == SolarType.COMMUNITYPRODUCTION ? 1 : 0;

            BarChartFragment fragment = BarChartFragment.newInstance(mSolarType, position + offset, mIndex, true, mHasElcert, mHasSold, mHasBought);

            // Records the fragment last built for this position; getFragment can only return
            // fragments that went through this call.
            mFragMap.put(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            // Community production has no first page.
            if (mSolarType == SolarType.COMMUNITYPRODUCTION)
                return 3;
            else
                return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Locale l = Locale.getDefault();
            // Uses the same shift as getItem: for community production, position 0 gets the
            // section2 title. Titles are upper-cased with the device's default locale.
            switch (mSolarType == SolarType.COMMUNITYPRODUCTION ? position + 1: position) {
                case 0:
                    return getString(R.string.titleC_section1).toUpperCase(l);
                case 1:
                    return getString(R.string.titleC_section2).toUpperCase(l);
                case 2:
                    return getString(R.string.titleC_section3).toUpperCase(l);
                case 3:
                    return getString(R.string.titleC_section4).toUpperCase(l);
            }
            // Reached only for a position outside the sections handled above.
            return null;
        }

        /**
         * The key is a pager position. The result is null if getItem has not yet run for that
         * position in this instance.
         */
        public BarChartFragment getFragment(int key) {
            return mFragMap.get(key);
        }
    }
}
