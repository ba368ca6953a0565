/*
 * Swaps the login layout and request: attempt posts the name and password as JSON to "Register"
 * with no auth header, and the shared accountTask handles the answer, so a success stores the
 * credentials and opens MainActivity.
 */
package se.belreren.daniel.eibsolar;

import android.os.AsyncTask;

import org.json.JSONObject;

import se.belreren.daniel.eibsolar.service.RequestTask;

/**
 * Registers a new account with the service, then signs in as LoginActivity does.
 */
public class RegisterActivity extends LoginActivity {

    @Override
    protected int getLayout() {
        return R.layout.activity_register;
    }

    @Override
    protected void attempt(String username, String password) {
        // JSONObject.quote adds the quotes and escapes, so a name like a"b becomes "a\"b" and the
        // body stays valid JSON.
        String json = "{\"Username\": " + JSONObject.quote(username) + ",\"Password\": " + JSONObject.quote(password) + "}";
        RequestTask task = accountTask(username, password);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "Register", json);
    }
}
