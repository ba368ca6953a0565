/*
 * Drives LoginActivity and RegisterActivity against AppTest's server data. Each test types
 * credentials and taps the button, then checks either that MainActivity was started and the
 * credentials saved in shared preferences, or that a dialog shows the service's message and
 * nothing was saved. One test stops the server first to reach the "Server error" path.
 */
package se.belreren.daniel.eibsolar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Sign in and register, as a new user would.
 */
public class AccountTest extends AppTest {

    /**
     * The file LoginActivity.signIn writes; mode 0 is MODE_PRIVATE.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("se.belreren.daniel.eibsolar", 0);
    }

    /** Types the credentials, taps the button and gives the message shown, or null when the main screen opened. */
    private static String submit(final Activity activity, String username, String password) throws Exception {
        // Clears the last dialog so one left by an earlier submit is not read as this one's.
        ShadowDialog.reset();
        ((EditText) activity.findViewById(R.id.username)).setText(username);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.account_button).performClick();
        // The form shows again only in onPostExecute, so this waits until the answer was handled
        // on the main thread.
        waitFor(() -> activity.findViewById(R.id.account_form).isShown());
        // Reading the next started activity consumes it, so each submit sees only its own start.
        Intent next = shadowOf(activity).getNextStartedActivity();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (next != null) {
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            assertNull(dialog);
            return null;
        }
        // No activity started, so a dialog must have been shown; its message view holds the
        // service's text.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void registeringANewNameSignsIn() throws Exception {
        RegisterActivity activity = Robolectric.setupActivity(RegisterActivity.class);
        assertNull(submit(activity, "cleo", "sun?"));
        assertEquals("cleo", prefs().getString("username", null));
        assertEquals("sun?", prefs().getString("password", null));
        // "cleo:sun?" encodes with a '/', which the service reads as plain Base64.
        assertNull(submit(Robolectric.setupActivity(LoginActivity.class), "cleo", "sun?"));
        // Starting the app again goes straight to the main screen.
        WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registeringATakenNameOrNoPasswordShowsTheMessage() throws Exception {
        RegisterActivity activity = Robolectric.setupActivity(RegisterActivity.class);
        // anna is already a user in AppTest's data, so the name is taken.
        assertEquals("The username is taken", submit(activity, "anna", "other"));
        // The same screen is reused: a failed attempt leaves it ready for another.
        assertEquals("Username and password are needed", submit(activity, "dora", ""));
        assertNull(prefs().getString("username", null));
    }

    @Test
    public void signingInNeedsTheRightPassword() throws Exception {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        // anna's password in AppTest's data is "sunshine", so "rain" fails and nothing is stored.
        assertEquals("Wrong username or password", submit(activity, "anna", "rain"));
        assertNull(prefs().getString("username", null));
        assertNull(submit(activity, "anna", "sunshine"));
        assertEquals("anna", prefs().getString("username", null));
    }

    @Test
    public void aServerThatDoesNotAnswerShowsAnError() throws Exception {
        // Stopped before the request, so the connection fails and RequestTask gives null; the
        // @After in AppTest stops it again.
        server.stop();
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        assertEquals("Server error", submit(activity, "anna", "sunshine"));
    }
}
