/*
 * Presents a form for adding a facility, turns its fields into a JSON body and sends it as an
 * "AddRpi" request through RequestTask off the main thread. onCreateView inflates the form, sets
 * typefaces and wires the button to attemptAdd. attemptAdd swaps the form for a progress view,
 * attaches an auth header and starts the task. Its onPostExecute restores the form, parses the
 * reply and reports the outcome in a dialog. Both showProgress and attemptAdd look up views
 * through getView, so they do nothing once the view is gone.
 */
package se.belreren.daniel.eibsolar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import org.json.JSONObject;

import se.belreren.daniel.eibsolar.service.RequestTask;

public class AddFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public AddFragment() {
    }

    /**
     * Stores both strings in the argument Bundle, which the fragment keeps when it is re-created;
     * onCreate reads them back.
     */
    public static AddFragment newInstance(String param1, String param2) {
        AddFragment fragment = new AddFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the bare constructor instead of
        // newInstance, leaving both fields null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_add, container, false);
        Button button = (Button)rootView.findViewById(R.id.add_facility_button);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                attemptAdd();
            }
        });
        EditText addFacilityName = (EditText)rootView.findViewById(R.id.addFacilityName);
        EditText addRpi = (EditText)rootView.findViewById(R.id.addRpi);
        EditText addFacilityId = (EditText)rootView.findViewById(R.id.addFacilityId);
        EditText addInstalled = (EditText)rootView.findViewById(R.id.addInstalled);
        EditText addAreaId = (EditText)rootView.findViewById(R.id.addAreaId);

        // Every text field gets the primary typeface, while the button below gets the secondary
        // one.
        addFacilityName.setTypeface(HelperClass.getTypefacePrimary(getActivity().getAssets()));
        addRpi.setTypeface(HelperClass.getTypefacePrimary(getActivity().getAssets()));
        addFacilityId.setTypeface(HelperClass.getTypefacePrimary(getActivity().getAssets()));
        addInstalled.setTypeface(HelperClass.getTypefacePrimary(getActivity().getAssets()));
        addAreaId.setTypeface(HelperClass.getTypefacePrimary(getActivity().getAssets()));
        button.setTypeface(HelperClass.getTypefaceSecondary(getActivity().getAssets()));

        return rootView;
    }

    public void attemptAdd() {
        final View v = getView();
        // The fields are read from the fragment's view, so without it there is nothing to submit.
        if(v == null)
            return;

        showProgress(true);

        final EditText etName = (EditText) v.findViewById(R.id.addFacilityName);
        final EditText etRpi = (EditText) v.findViewById(R.id.addRpi);
        final EditText etFacilityId = (EditText) v.findViewById(R.id.addFacilityId);
        final EditText etInstalled = (EditText) v.findViewById(R.id.addInstalled);
        // Sent when the installed field is empty or not a number; for example, "" makes
        // parseDouble throw, so 8.0 goes out.
        Double installedValue = 8.0d;

        try {
            // Double.parseDouble only takes a dot as the decimal separator, so "5,5" is turned
            // into "5.5" and parses as 5.5.
            installedValue = Double.parseDouble(etInstalled.getText().toString().replace(",", "."));
        } catch(Exception e) { // Default value if empty or misspelled
        }

        final EditText etAreaId = (EditText) v.findViewById(R.id.addAreaId);

        // Writes the dotted text back so the field shows the form that was parsed.
        etInstalled.setText(etInstalled.getText().toString().replace(",", ".")); // Replace , with . (dot)

        // Text fields go through JSONObject.quote, which adds the quotes and escapes. InstalledKwp
        // is written as a bare number, e.g. 5.5 gives "InstalledKwp": 5.5.
        final String json = "{\"Name\": "+JSONObject.quote(etName.getText().toString())+",\"Rpi\": "+JSONObject.quote(etRpi.getText().toString())+",\"FacilityId\": "+JSONObject.quote(etFacilityId.getText().toString())+",\"InstalledKwp\": "+installedValue.toString()+",\"AreaId\": "+JSONObject.quote(etAreaId.getText().toString())+"}";

        // onPostExecute runs on the main thread after the background request, using the field
        // views captured as finals above.
        RequestTask task = new RequestTask() {
            @Override
            protected void onPostExecute(String result) {
                showProgress(false);
                Log.e("RETURN", "J:"+result);
                // The form may be gone by now (left or rotated): nothing to show the answer in.
                if(!isAdded())
                    return;
                String title = getString(R.string.add_error);
                String message = null;

                try {
                    JSONObject object = new JSONObject(result);
                    // parseBoolean is true only for "true" in any letter case; any other text
                    // counts as failure, and a missing key throws into the outer catch.
                    boolean succeeded = Boolean.parseBoolean(object.getString("Succeeded"));

                    if (!succeeded) {
                        title = getString(R.string.add_error);
                        // The server's own Message text is shown as is.
                        message = object.getString("Message");
                    } else {
                        title = getString(R.string.add_succeeded);
                        message = getString(R.string.add_ok_text);
                        try {
                            // Fields are cleared only on success, so a failed entry stays in place
                            // to be corrected.
                            etName.setText(""); // Clear fields ..
                            etAreaId.setText("");
                            etRpi.setText("");
                            etFacilityId.setText("");
                            etInstalled.setText("");
                        } catch (Exception e) {
                            Log.e("EXCEPTION", "E:" + e.getMessage());
                        }
                    }
                } catch (Exception e) {
                    // A reply that is not the expected JSON keeps the add_error title with a fixed
                    // message.
                    Log.e("EXCEPTION", "E:" + e.getMessage());
                    message = "Server error";
                }

                displayMessage(title, message);
            }
        };
        task.setAuthHeader(HelperClass.getBase64AuthHeader(getActivity()));
        // THREAD_POOL_EXECUTOR lets this request run alongside other tasks instead of queuing
        // behind them on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "AddRpi", json);
    }

    public void showProgress(final boolean show) {
        final View v = getView();
        if(v == null)
            return;

        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        final View addForm = v.findViewById(R.id.add_form_scroll);
        final View addProgress = v.findViewById(R.id.add_progress);

        // Show/hide form
        addForm.setVisibility(show ? View.GONE : View.VISIBLE);
        // Visibility is set at once and again when the fade ends. setListener replaces any earlier
        // listener, so rapid toggles settle on the last requested state.
        addForm.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                addForm.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });

        // Show/hide progress
        addProgress.setVisibility(show ? View.VISIBLE : View.GONE);
        addProgress.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                addProgress.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void displayMessage(String title, String message) {
        // The single button's handler is empty; tapping it only closes the dialog. In this file
        // the dialog is shown only after the isAdded check, so getContext has a host.
        new AlertDialog.Builder(getContext())
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }
}
