/*
 * Signs a user in. The button reads both fields and passes them to attempt, which sends a "Login"
 * request on the thread pool with a Base64 auth header built from them. The request comes from
 * accountTask, which hides the form behind a progress view until the answer comes, then parses it
 * as JSON. A true "Succeeded" stores the credentials in the app's shared preferences and starts
 * MainActivity in a fresh task; otherwise a dialog shows the service's "Message", or "Server
 * error" when the body is missing or not the expected JSON. Subclasses change the screen and the
 * request by overriding getLayout and attempt.
 */
package se.belreren.daniel.eibsolar;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.json.JSONObject;

import se.belreren.daniel.eibsolar.service.RequestTask;

/**
 * Signs in with credentials that the service checks; RegisterActivity shares the rest.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Filled in onCreate; the click listener reads their text at the moment of the tap, not when
     * the screen opened.
     */
    protected EditText mUsername;
    protected EditText mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getLayout runs before the lookups below, so any layout a subclass returns must hold the
        // ids username, password, account_button, account_form and account_progress, or
        // findViewById gives null.
        setContentView(getLayout());

        mUsername = (EditText) findViewById(R.id.username);
        mPassword = (EditText) findViewById(R.id.password);
        Button button = (Button) findViewById(R.id.account_button);

        mUsername.setTypeface(HelperClass.getTypefacePrimary(getAssets()));
        mPassword.setTypeface(HelperClass.getTypefacePrimary(getAssets()));
        button.setTypeface(HelperClass.getTypefaceSecondary(getAssets()));

        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                attempt(mUsername.getText().toString(), mPassword.getText().toString());
            }
        });
    }

    protected int getLayout() {
        return R.layout.activity_login;
    }

    protected void attempt(String username, String password) {
        RequestTask task = accountTask(username, password);
        // Login is checked through this header alone; the request posts no body, so RequestTask
        // sends it as a GET.
        task.setAuthHeader(HelperClass.getBase64AuthHeader(username, password));
        // THREAD_POOL_EXECUTOR lets the request run beside other AsyncTasks instead of waiting in
        // the default serial queue.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "Login");
    }

    /**
     * A request whose answer signs in when it succeeded and shows the service's message when not.
     */
    protected RequestTask accountTask(final String username, final String password) {
        // The form hides as soon as the task is built, before it runs; onPostExecute shows it
        // again on every path, success included.
        showProgress(true);
        return new RequestTask() {
            @Override
            protected void onPostExecute(String result) {
                showProgress(false);
                Log.e("RETURN", "J:" + result);
                String message;
                try {
                    // A null result from a failed request makes this throw, as does a body that is
                    // not JSON or has no "Succeeded"; each lands in the catch as "Server error".
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("Succeeded")) {
                        signIn(username, password);
                        return;
                    }
                    // Reached only when "Succeeded" is false; a missing "Message" also throws into
                    // the catch.
                    message = object.getString("Message");
                } catch (Exception e) {
                    Log.e("EXCEPTION", "E:" + e.getMessage());
                    message = "Server error";
                }
                new AlertDialog.Builder(LoginActivity.this)
                        .setTitle(getTitle())
                        .setMessage(message)
                        .setNegativeButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
            }
        };
    }

    private void signIn(String username, String password) {
        // Same file name and keys that the tests read back to check a sign-in.
        SharedPreferences pref = getSharedPreferences("se.belreren.daniel.eibsolar", MODE_PRIVATE);
        pref.edit().putString("username", username).putString("password", password).apply();

        Intent i = new Intent(this, MainActivity.class);
        // As in WelcomeActivity: Back from MainActivity does not return to the sign-in screens.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    private void showProgress(boolean show) {
        // The two views always swap, so exactly one shows; the tests wait for account_form to show
        // again as the sign that the answer was handled.
        findViewById(R.id.account_form).setVisibility(show ? View.GONE : View.VISIBLE);
        findViewById(R.id.account_progress).setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
