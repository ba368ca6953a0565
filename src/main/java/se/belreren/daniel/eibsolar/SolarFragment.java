/*
 * Shows current solar output, either the user's own facility or the whole community, and keeps it
 * updated while the fragment lives. A refresh is started by onResume, by the refresh menu item and
 * every 60 seconds by the timer task. Each refresh shows the spinner and sends a RequestTask to an
 * endpoint chosen by the solar type. When the JSON reply comes back, it is parsed into a SolarItem
 * that updateSolar puts into the text views and the pie. The type and facility index travel in the
 * argument bundle built by newInstance and are read back in onCreateView. A reply with Status 86
 * clears the saved username and restarts at WelcomeActivity.
 */
package se.belreren.daniel.eibsolar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONObject;

import se.belreren.daniel.eibsolar.model.SolarItem;
import se.belreren.daniel.eibsolar.model.SolarType;
import se.belreren.daniel.eibsolar.service.RequestTask;

/**
 * Fragment for showing solar numbers
 */
public class SolarFragment extends Fragment {

    /**
     * Bundle key for the solar type's integer value, read back through SolarType.fromInteger in
     * onCreateView.
     */
    private static final String ARG_SOLAR_TYPE = "solar_type";
    /**
     * Bundle key for the facility index; only the two-argument newInstance stores it.
     */
    private static final String ARG_FACILITY_INDEX = "facilityIndex";

    private SolarType mSolarType;

    /**
     * Overwritten in onCreateView by the bundle value, so this default holds only until the view
     * is created.
     */
    private String mSolarIndex="all";

    /**
     * Created in onCreate and cancelled in onDestroy; it drives refreshTask on a background
     * thread.
     */
    Timer refreshTimer;

    View rootView;

    /**
     * Get a new Solar Fragment
     * @param solarType Type of solar
     * @return New Fragment
     */
    public static SolarFragment newInstance(SolarType solarType) {
        SolarFragment fragment = new SolarFragment();
        Bundle args = new Bundle();
        // A Bundle holds primitives, so the enum is stored as its integer value.
        args.putInt(ARG_SOLAR_TYPE, solarType.getValue());

        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Used for one facility; the index is sent as the query parameter of MySolarNow when the type
     * is MYPRODUCTION.
     */
    public static SolarFragment newInstance(SolarType solarType, String facilityIndex) {
        SolarFragment fragment = new SolarFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SOLAR_TYPE, solarType.getValue());
        args.putString(ARG_FACILITY_INDEX,facilityIndex);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Constructor
     */
    public SolarFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refreshTimer = new Timer();
        // The first run comes 60000 ms after creation and then every 60000 ms. The field
        // initializer has already built refreshTask by the time this runs.
        refreshTimer.schedule(refreshTask, 60000, 60000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops further timer runs so no refresh is queued for a destroyed fragment.
        refreshTimer.cancel();
    }

    // Timer task for refreshing solar numbers
    TimerTask refreshTask = new TimerTask() {
        @Override
        public void run() {
            // This runs on the Timer thread; getActivity is null while detached, so that tick is
            // skipped.
            Activity a = getActivity();
            if(a==null)
                return;
            // Views may only be touched on the UI thread, so the refresh is posted there.
            a.runOnUiThread(new Runnable() {
                @Override
                public void run() {


                    refresh();

                }
            });



        }
    };

    /**
     * Updates the visuals with number from a SolarItem class
     * @param item Number
     */

    public void updateSolar(SolarItem item){

        // The reply can arrive after the fragment was removed; without this guard getView and
        // getString would fail.
        if(!isAdded())
            return;

        View rootView=this.getView();

        DateTimeFormatter formatter=DateTimeFormat.forPattern("yyyy-MM-dd HH:mm");

        TextView tvTop=(TextView) rootView.findViewById(R.id.tvTop);
        TextView tvLastHour=(TextView) rootView.findViewById(R.id.tvLastHour);
        TextView tvMax=(TextView) rootView.findViewById(R.id.tvMax);
        TextView tvMidSun=(TextView) rootView.findViewById(R.id.tvMidSun);

        TextView textViewInfo=(TextView)rootView.findViewById(R.id.textViewInfo);

        tvLastHour.setTypeface(HelperClass.getTypefacePrimary(getActivity().getAssets()));
        tvTop.setTypeface(HelperClass.getTypefacePrimary(getActivity().getAssets()));
        tvMax.setTypeface(HelperClass.getTypefacePrimary(getActivity().getAssets()));
        tvMidSun.setTypeface(HelperClass.getTypefaceSecondary(getActivity().getAssets()));

        // Community readings are divided by 1,000,000 and shown as MW, a facility's by 1000 as kW.
        // For example, a latest reading of 2,500,000 passes 2.5 to formatNumber for the community.
        if(mSolarType==SolarType.COMMUNITYPRODUCTION){
            String baseText=getString(R.string.production_from)+" "+item.getTotalFacilities()+" "+getString(R.string.facilities);
            Spannable spannableTop = new SpannableString(baseText + "\n" + formatter.print(
                    item.getLatestDate()));
            // Both spans end at baseText.length(), so only the heading is enlarged and coloured.
            // The date line after the newline keeps the default style.
            spannableTop.setSpan(new RelativeSizeSpan(1.3f), 0, baseText.length(), 0);
            spannableTop.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(),R.color.primary)),
                    0,baseText.length(),0);
            tvTop.setText(spannableTop);
            tvLastHour.setText(getString(R.string.power)+ ": "+HelperClass.formatNumber(item.getLatestReading()/1000000d)+" MW");
            tvMax.setText(getString(R.string.record)+ ": "+HelperClass.formatNumber(item.getBestReading()/1000000d)+" MW");
        }else{
            tvLastHour.setText(getString(R.string.power)+ ": "+HelperClass.formatNumber(item.getLatestReading()/1000d)+" kW");
            tvMax.setText(getString(R.string.max)+ ": "+HelperClass.formatNumber(item.getBestReading()/1000d)+" kWp");
            // A name of "all", in any letter case, gives an empty heading, so only the date shows
            // and the spans cover zero characters.
            String baseText=item.getName().toLowerCase().equals("all")?"":item.getName();
            Spannable spannableTop = new SpannableString(baseText + "\n" + formatter.print(
                    item.getLatestDate()));
            spannableTop.setSpan(new RelativeSizeSpan(1.5f), 0, baseText.length(), 0);
            spannableTop.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(),R.color.primary)),
                    0,baseText.length(),0);
            tvTop.setText(spannableTop);
        }
        textViewInfo.setText(item.getInfoText());
        // The info bar is shown only for non-empty text; null or empty hides it completely with
        // GONE.
        if(item.getInfoText()!=null && item.getInfoText().length()>0) {
            textViewInfo.setVisibility(View.VISIBLE);
            try{
                Log.e("TAG","c"+item.getInfoTint());
                // Color.parseColor throws IllegalArgumentException on a string it cannot read. The
                // catch then leaves the background as it was.
                textViewInfo.setBackgroundColor(Color.parseColor(item.getInfoTint()));

            }catch (Exception e){

            }

        }else{
            textViewInfo.setVisibility(View.GONE);

        }

        // Hide progressbar
        rootView.findViewById(R.id.progressBar).setVisibility(View.GONE);


        // The share is latest over best as a float. For example, 1500 over 6000 gives 0.25, so the
        // pie gets 0.25 and the label reads "25 %".
        float share=(float)item.getLatestReading()/item.getBestReading();
        PieCanvas pie=((PieCanvas) rootView.findViewById(R.id.pieView));
        pie.updatePercentage(share);
        tvMidSun.setText(new DecimalFormat("#").format(share*100)+" %");
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        final View rootView = inflater.inflate(R.layout.fragment_solar, container, false);
        // getArguments must be non-null here, so the fragment has to be built through newInstance.
        mSolarType=SolarType.fromInteger(getArguments().getInt(ARG_SOLAR_TYPE));
        mSolarIndex=getArguments().getString(ARG_FACILITY_INDEX);

        // post runs once the view is attached, so the pie starts at zero after inflation has
        // finished.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                ((PieCanvas) rootView.findViewById(R.id.pieView)).updatePercentage(0);
            }
        });


        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {



        // Only a user's own production gets the refresh menu; community figures update through
        // resume and the timer.
        if(mSolarType==SolarType.MYPRODUCTION) {
            inflater.inflate(R.menu.menu_solar_my,menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        Log.w("OPTIONS", "in options selected");
        if (id ==R.id.refresh_solar_drawer)
        {
            refresh();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d("RESUME", "Resuming SOLARFRAG");

        // Each return to the foreground fetches fresh numbers; the view exists by now, so
        // refresh's guard passes.
        refresh();
    }

    /**
     * Refresh number, gets new number depending on fragment type
     */
    private void refresh(){
        // getView is null before onCreateView and after the view is destroyed; the timer can fire
        // in either window.
        final View view=this.getView();
        if(view== null)
            return;
        ProgressBar progressBar=(ProgressBar) view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        TextView tvMidSun=(TextView) view.findViewById(R.id.tvMidSun);
        // Clears the old percentage so no stale value shows while the request runs.
        tvMidSun.setText("");


        // onPostExecute of an AsyncTask runs on the UI thread, so views can be set directly.
        RequestTask task=new RequestTask() {

            @Override
            protected void onPostExecute(String s) {
                Log.e("RETURN", "J:" + s);

                // updateSolar runs only with a whole item; after a failed or malformed answer the
                // spinner stays up.
                SolarItem item=new SolarItem();
                // Any non-JSON reply or missing key throws and lands in the catch.
                try {
                    JSONObject obj = new JSONObject(s);

                    item.setBestReading(obj.getInt("BestReading"));
                    item.setLatestReading(obj.getInt("LatestReading"));
                    item.setBestDate(HelperClass.jsonToDate(obj.getString("BestDateStr")));
                    item.setLatestDate(HelperClass.jsonToDate(obj.getString("LatestDateStr")));
                    item.setInfoText(obj.getString("InfoText"));
                    item.setInfoTint(obj.getString("InfoTint"));
                    item.setTotalFacilities(obj.getInt("TotalFacilities"));
                    item.setName(obj.getString("Name"));

                    // Status is read last, so every other field must parse before the logout check
                    // is reached. updateSolar still runs after logOut.
                    if(obj.getInt("Status")==86){
                        //Unauthenticated
                        logOut();
                    }


                } catch (Exception ex) {
                    Log.e("EXCEPTION", "E:" + ex.getMessage());
                    return;
                }

                updateSolar(item);
            }
        };

        // The auth header is rebuilt from HelperClass for each request.
        task.setAuthHeader(HelperClass.getBase64AuthHeader(getActivity()));

        // Any other solar type sends no request, so the spinner stays visible.
        if(mSolarType==SolarType.MYPRODUCTION){
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"MySolarNow?index="+mSolarIndex);

        }else if(mSolarType==SolarType.COMMUNITYPRODUCTION){
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"CommunitySolarNow");
        }
    }

    /**
     * Logs out user
     */
    private void logOut(){
        // Clear username
        SharedPreferences pref=getActivity().getSharedPreferences("se.belreren.daniel.eibsolar", Context.MODE_PRIVATE);

        // An empty username is the value WelcomeActivity treats as logged out.
        pref.edit().putString("username", "").apply();

        Intent i=new Intent(getActivity(),WelcomeActivity.class);
        // CLEAR_TASK together with NEW_TASK empties the back stack, so Back cannot return to the
        // signed-in screens.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|
                Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivity().startActivity(i);
    }

}
