/*
 * Hosts the app's main screen. Drawer choices and list taps both go to showFragment, which swaps a
 * fragment into R.id.container; Community energy instead starts ChartTabActivity with the type's
 * int value as the "solar_type" extra. StatusFragment calls back onListFragmentInteraction for one
 * facility or onListMultipleFragmentInteraction for the whole list, and both open
 * DashboardFragment. Drawer swaps never join the back stack, so Back from them leaves the
 * activity; dashboards join it unless the list held one facility. The first fragment is added only
 * on a fresh start, since after recreation the fragment manager restores the one shown.
 */
package se.belreren.daniel.eibsolar;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import java.util.ArrayList;

import se.belreren.daniel.eibsolar.model.SolarType;
import se.belreren.daniel.eibsolar.model.StatusItem;

/**
 * Main screen: a navigation drawer over My production, Community production, Community energy
 * and Add facility. It opens on My production.
 */
public class MainActivity extends AppCompatActivity implements StatusFragment.OnListFragmentInteractionListener,
        NavigationView.OnNavigationItemSelectedListener {

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle is also a drawer listener so the bar's icon follows the drawer; syncState
        // after enabling Home as Up sets the icon to the drawer's current state.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mDrawerToggle.syncState();
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);

        if (savedInstanceState == null) {
            showFragment(new StatusFragment(), false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle takes the Home tap to open or close the drawer; any other item goes to the
        // default handling.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // An id outside the switch swaps no fragment but still sets the title and closes the
        // drawer.
        switch (item.getItemId()) {
            case R.id.nav_myprod:
                showFragment(new StatusFragment(), false);
                break;
            case R.id.nav_community:
                showFragment(SolarFragment.newInstance(SolarType.COMMUNITYPRODUCTION), false);
                break;
            case R.id.nav_community_energy:
                Intent intent = new Intent(this, ChartTabActivity.class);
                intent.putExtra("solar_type", SolarType.COMMUNITYPRODUCTION.getValue());
                startActivity(intent);
                break;
            case R.id.nav_add:
                showFragment(new AddFragment(), false);
                break;
        }
        // Community energy opens another activity, so this screen's title stays as it was.
        if (item.getItemId() != R.id.nav_community_energy)
            getSupportActionBar().setTitle(item.getTitle());
        mDrawerLayout.closeDrawers();
        return true;
    }

    @Override
    public void onListFragmentInteraction(StatusItem item, ArrayList<StatusItem> itemList) {
        // The index goes as text because the dashboard also takes "all" for every facility.
        showFragment(DashboardFragment.newInstance(String.valueOf(item.getIndex()), item.getHasElcert(),
                item.getHasSold(), item.getHasBought()), true);
    }

    @Override
    public void onListMultipleFragmentInteraction(ArrayList<StatusItem> itemList) {
        // Each flag is ORed over the list: elcert 0, 1, 0 gives 1, and all zero gives 0. A nonzero
        // value such as 2 still becomes 1. An empty list leaves all three at 0 and, being under 2
        // items, skips the back stack.
        int hasElcert = 0, hasSold = 0, hasBought = 0;
        for (StatusItem item : itemList) {
            hasElcert |= item.getHasElcert() != 0 ? 1 : 0;
            hasSold |= item.getHasSold() != 0 ? 1 : 0;
            hasBought |= item.getHasBought() != 0 ? 1 : 0;
        }
        // With one facility the list forwards here by itself: Back then leaves, instead of
        // returning to a list that would forward again.
        showFragment(DashboardFragment.newInstance("all", hasElcert, hasSold, hasBought), itemList.size() > 1);
    }

    private void showFragment(Fragment fragment, boolean addToBackStack) {
        // replace removes whatever fragment the container held before.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment);
        if (addToBackStack)
            transaction.addToBackStack(null);
        transaction.commit();
    }
}
