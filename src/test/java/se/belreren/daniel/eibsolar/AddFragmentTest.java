/*
 * Signs in as anna, opens Add facility from the drawer and submits the form to the server. A
 * success clears the fields and the server records the facility with its owner and kWp; a taken
 * Rpi or a blank name and Rpi shows the service's message and keeps the input. My production then
 * lists the two new facilities. Last, requests are held on a paused executor so the screen can be
 * left before an add's answer comes, checking that the late answer shows no dialog while the
 * facility is still added.
 */
package se.belreren.daniel.eibsolar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.StubServer;

public class AddFragmentTest extends AppTest {

    /**
     * Set in the test before the helpers read it.
     */
    private MainActivity mActivity;

    private String field(int id) {
        return text(mActivity, id);
    }

    /** Fills the form, adds, and gives the dialog's title and message. */
    private String add(String name, String rpi, String installed) throws Exception {
        // So the wait below can only see this add's dialog.
        ShadowDialog.reset();
        ((EditText) mActivity.findViewById(R.id.addFacilityName)).setText(name);
        ((EditText) mActivity.findViewById(R.id.addRpi)).setText(rpi);
        ((EditText) mActivity.findViewById(R.id.addFacilityId)).setText("F7");
        ((EditText) mActivity.findViewById(R.id.addInstalled)).setText(installed);
        ((EditText) mActivity.findViewById(R.id.addAreaId)).setText("A1");
        mActivity.findViewById(R.id.add_facility_button).performClick();
        // A dialog comes on success and on failure alike, so its appearance marks the answer.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Joined as "title: message", the form the asserts compare.
        return ((TextView) dialog.findViewById(R.id.alertTitle)).getText() + ": "
                + ((TextView) dialog.findViewById(android.R.id.message)).getText();
    }

    /**
     * The first facility on the server with that Rpi, or null.
     */
    private StubServer.Facility facility(String rpi) {
        for (StubServer.Facility f : server.facilities) {
            if (f.rpi.equals(rpi))
                return f;
        }
        return null;
    }

    @Test
    public void addsAFacilityThatShowsInMyProduction() throws Exception {
        signIn("anna", "sunshine");
        mActivity = Robolectric.setupActivity(MainActivity.class);
        NavigationView navigation = (NavigationView) mActivity.findViewById(R.id.nav_view);
        mActivity.onNavigationItemSelected(navigation.getMenu().findItem(R.id.nav_add));
        // The form's views exist only after the transaction runs, which idling the looper in
        // waitFor does.
        waitFor(() -> mActivity.findViewById(R.id.addRpi) != null);

        // "5,5" is typed with a comma and stored as 5.5 kWp.
        assertEquals("Facility added: The facility is now yours.", add("Roof", "rpi-7", "5,5"));
        assertEquals("", field(R.id.addFacilityName) + field(R.id.addRpi) + field(R.id.addInstalled));
        assertEquals(5.5, facility("rpi-7").kwp, 0);
        assertEquals("anna", facility("rpi-7").owner);

        assertEquals("Could not add the facility: The Rpi rpi-7 is already registered", add("Roof", "rpi-7", "5,5"));
        assertEquals("rpi-7", field(R.id.addRpi));
        // After a failure the form keeps the input; the installed field now reads "5.5" with a
        // point.
        assertEquals("5.5", field(R.id.addInstalled));
        assertEquals("Could not add the facility: Name and Rpi are needed", add("Shed", "", ""));
        // With the installed field empty the server records 8.0 kWp, checked below.
        add("Shed", "rpi-8", "");
        assertEquals(8.0, facility("rpi-8").kwp, 0);

        mActivity.onNavigationItemSelected(navigation.getMenu().findItem(R.id.nav_myprod));
        // Five rows: anna's three facilities plus rpi-7 and rpi-8.
        waitFor(() -> mActivity.findViewById(R.id.list) != null
                && ((RecyclerView) mActivity.findViewById(R.id.list)).getAdapter() != null
                && ((RecyclerView) mActivity.findViewById(R.id.list)).getAdapter().getItemCount() == 5);

        // Leaving the form while an add runs: its answer finds no screen and shows nothing.
        mActivity.onNavigationItemSelected(navigation.getMenu().findItem(R.id.nav_add));
        waitFor(() -> mActivity.findViewById(R.id.addRpi) != null);
        // From here requests queue on a paused executor instead of real threads, so the add's
        // answer waits for runAll.
        PausedExecutorService requests = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(requests);
        ShadowDialog.reset();
        ((EditText) mActivity.findViewById(R.id.addFacilityName)).setText("Loft");
        ((EditText) mActivity.findViewById(R.id.addRpi)).setText("rpi-9");
        mActivity.findViewById(R.id.add_facility_button).performClick();
        // The screen is left before the queued request has run.
        mActivity.onNavigationItemSelected(navigation.getMenu().findItem(R.id.nav_community));
        // Runs the pending transaction, so AddFragment is gone.
        ShadowLooper.idleMainLooper();
        // The add request now runs and reaches the server.
        requests.runAll();
        // Delivers onPostExecute on the main thread, after the form was left.
        ShadowLooper.idleMainLooper();
        assertNull(ShadowDialog.getLatestDialog());
        // The server still stored the facility; only the dialog was skipped.
        assertEquals("anna", facility("rpi-9").owner);
    }
}
