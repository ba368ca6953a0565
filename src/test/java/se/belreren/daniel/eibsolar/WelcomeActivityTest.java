/*
 * Checks WelcomeActivity's start screen. Signed out, it waits for a choice between registering and
 * logging in; signed in, it forwards at once to MainActivity.
 */
package se.belreren.daniel.eibsolar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WelcomeActivityTest extends AppTest {

    @Test
    public void showsLoginAndRegisterThatOpenTheirScreens() {
        WelcomeActivity activity = Robolectric.setupActivity(WelcomeActivity.class);
        // Nothing starts before a button is pressed.
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.findViewById(R.id.buttonReg).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Button login = (Button) activity.findViewById(R.id.buttonLogin);
        assertEquals("Log in", login.getText().toString());
        login.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void goesStraightToTheMainScreenWhenSignedIn() {
        signIn("anna", "sunshine");
        WelcomeActivity activity = Robolectric.setupActivity(WelcomeActivity.class);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The task is cleared, so back from the main screen does not return to this one.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags());
    }
}
