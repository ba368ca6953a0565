/*
 * Builds a dashboard of up to three cards (power now, production and consumption) for one
 * facility. Integer flags passed through newInstance decide which cards are shown. reloadAll fills
 * each visible card with a child chart fragment and wires taps to the detail screens. It runs once
 * on the freshly inflated view and again on each swipe-to-refresh.
 */
package se.belreren.daniel.eibsolar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import se.belreren.daniel.eibsolar.model.SolarType;

public class DashboardFragment extends Fragment {

    /**
     * Shared with ChartTabActivity and LineChartFragment, which read the same keys from the Intent
     * extras this fragment writes.
     */
    private static final String ARG_FACILITY_INDEX = "facilityIndex";
    private static final String ARG_SOLAR_TYPE = "solar_type";
    private static final String ARG_HAS_ELCERT = "has_elcert";
    private static final String ARG_HAS_SOLD = "has_sold";
    private static final String ARG_HAS_BOUGHT = "has_bought";
    private String mIndex;
    private int mHasElcert;
    private int mHasSold;
    private int mHasBought;

    /**
     * Use this factory rather than the constructor. Without arguments onCreate leaves all three
     * flags at 0, and reloadAll then hides every card.
     */
    public static DashboardFragment newInstance(String facilityIndex, int hasElcert, int hasSold, int hasBought) {
        DashboardFragment fragment = new DashboardFragment();
        Bundle args = new Bundle();
        args.putString(ARG_FACILITY_INDEX, facilityIndex);
        args.putInt(ARG_HAS_ELCERT, hasElcert);
        args.putInt(ARG_HAS_SOLD, hasSold);
        args.putInt(ARG_HAS_BOUGHT, hasBought);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through this no-argument constructor; state must come back
     * through the arguments Bundle.
     */
    public DashboardFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mIndex = getArguments().getString(ARG_FACILITY_INDEX);
            mHasElcert = getArguments().getInt(ARG_HAS_ELCERT, 0);
            mHasSold = getArguments().getInt(ARG_HAS_SOLD, 0);
            mHasBought = getArguments().getInt(ARG_HAS_BOUGHT, 0);
            // A facility with no flags set is treated as having elcert. Example: flags 0,0,0
            // become elcert=1, so the power and production cards show and the consumption card
            // stays hidden.
            if (mHasElcert == 0 && mHasSold == 0 && mHasBought == 0) {
                mHasElcert = 1;
            }
        }
    }

    /**
     * Each card uses replace rather than add, so calling this again on refresh swaps in a new
     * child fragment instead of stacking a second one. The commits are queued and run later, not
     * at once.
     */
    private void reloadAll(final View viewIn) {
        // The power card appears only with elcert. A tap opens LineChartActivity with just the
        // facility index, which LineChartFragment reads back from the Intent.
        if (mHasElcert != 0) {
            SolarFragment f = SolarFragment.newInstance(SolarType.MYPRODUCTION, mIndex);
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.prodNowChart, f)
                    .commit();
            viewIn.findViewById(R.id.prodNowChart).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent myIntent = new Intent(getActivity(), LineChartActivity.class);
                    myIntent.putExtra(ARG_FACILITY_INDEX, mIndex);
                    getActivity().startActivity(myIntent);
                }
            });
            viewIn.findViewById(R.id.card_power).setVisibility(View.VISIBLE);
        } else {
            viewIn.findViewById(R.id.card_power).setVisibility(View.GONE);
        }
        // The production card shows if either sold or elcert is set, so a facility with only sold
        // still sees production.
        if (mHasSold != 0 || mHasElcert != 0) {
            // Section 1 matches the page ChartTabActivity opens on (position 1 with no offset for
            // MYPRODUCTION), so a tap leads to the same section at full size.
            BarChartFragment fprod = BarChartFragment.newInstance(SolarType.MYPRODUCTION, 1, mIndex, false, mHasElcert, mHasSold, mHasBought);
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.prodchart, fprod)
                    .commit();
            viewIn.findViewById(R.id.prodchart).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startChartTabActivity(SolarType.MYPRODUCTION.getValue());
                }
            });
            viewIn.findViewById(R.id.card_production).setVisibility(View.VISIBLE);
        } else {
            viewIn.findViewById(R.id.card_production).setVisibility(View.GONE);
        }
        // The consumption card depends only on the bought flag.
        if (mHasBought != 0) {
            BarChartFragment fcons = BarChartFragment.newInstance(SolarType.MYCONSUMPTION, 1, mIndex, false, mHasElcert, mHasSold, mHasBought);
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.conschart, fcons)
                    .commit();
            viewIn.findViewById(R.id.conschart).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startChartTabActivity(SolarType.MYCONSUMPTION.getValue());
                }
            });
            viewIn.findViewById(R.id.card_consumption).setVisibility(View.VISIBLE);
        } else {
            viewIn.findViewById(R.id.card_consumption).setVisibility(View.GONE);
        }
    }

    /**
     * Passes the solar type as its integer value; ChartTabActivity turns it back with
     * SolarType.fromInteger. The three flags go along so the tab screen's charts receive the same
     * ones.
     */
    private void startChartTabActivity(int solarType) {
        Intent myIntent = new Intent(getActivity(), ChartTabActivity.class);
        myIntent.putExtra(ARG_FACILITY_INDEX, mIndex);
        myIntent.putExtra(ARG_SOLAR_TYPE, solarType);
        myIntent.putExtra(ARG_HAS_ELCERT, mHasElcert);
        myIntent.putExtra(ARG_HAS_BOUGHT, mHasBought);
        myIntent.putExtra(ARG_HAS_SOLD, mHasSold);
        getActivity().startActivity(myIntent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // During onCreateView, getView() still returns null, so the first load gets the inflated
        // root passed in directly.
        final View rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);
        reloadAll(rootView);
        final SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // By the time a refresh happens the view is attached, so getView() supplies it.
                // The spinner is cleared at once, not when the child charts finish loading,
                // because reloadAll only queues transactions.
                reloadAll(getView());
                swipeLayout.setRefreshing(false);
            }
        });
        return rootView;
    }
}
