package se.belreren.daniel.eibsolar;

import static org.junit.Assert.assertEquals;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void showsLoginAndRegister() {
        WelcomeActivity activity = Robolectric.setupActivity(WelcomeActivity.class);
        assertEquals("Log in", ((Button) activity.findViewById(R.id.buttonLogin)).getText().toString());
        assertEquals("Register", ((Button) activity.findViewById(R.id.buttonReg)).getText().toString());
    }
}
