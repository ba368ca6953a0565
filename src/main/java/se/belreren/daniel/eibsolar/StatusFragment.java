/*
 * Lists the user's solar facilities with their state. onResume sets the title and calls refresh,
 * which fetches the MySolarFacilitiesV2 JSON array and builds one StatusItem per element. While
 * building, it counts online facilities and sums their power for the header. The new list replaces
 * mItemList. With more than one facility, or with no listener, the list goes to a RecyclerView
 * adapter; otherwise it is handed straight to the host through onListMultipleFragmentInteraction,
 * as a header tap does. The host must implement the listener interface, which onAttach enforces.
 */
package se.belreren.daniel.eibsolar;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import se.belreren.daniel.eibsolar.model.StatusItem;
import se.belreren.daniel.eibsolar.service.RequestTask;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link StatusFragment.OnListFragmentInteractionListener}
 * interface.
 */
public class StatusFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach; callers check it for null.
     */
    private OnListFragmentInteractionListener mListener;

    /**
     * Null until the first valid response arrives. It is replaced, not appended to, on every
     * refresh that succeeds.
     */
    private ArrayList<StatusItem> mItemList;

    private ProgressBar mProgressBar;
    private RecyclerView mRecyclerView;

    /**
     * The header counters: online count and total power.
     */
    private TextView mTvOnline,mTvPower;

    private LinearLayout mTopDesc;

    /**
     * Constructor
     */
    public StatusFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_status_list, container, false);

        // The views are looked up on each view creation and kept in fields for the asynchronous
        // callback.
        mRecyclerView = (RecyclerView) view.findViewById(R.id.list);



        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        mProgressBar =(ProgressBar) view.findViewById(R.id.progress_bar_status);

        mTvOnline=(TextView)view.findViewById(R.id.tvOnline);
        mTvPower=(TextView)view.findViewById(R.id.tvPower);

        mTopDesc=(LinearLayout)view.findViewById(R.id.llTopDesc);

        // A header tap passes the whole list; before the first successful load the list passed is
        // null.
        mTopDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(mListener!=null)
                    mListener.onListMultipleFragmentInteraction(mItemList);

            }
        });

        return view;

    }



    @Override
    public void onResume() {
        super.onResume();

        // Set action bar title
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.menu_myprod));

        // Each resume fetches the facility list again.
        refresh();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws at attach time, so a host without the interface fails at once rather than at the
        // first tap.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    /**
     * Refresh ends in refreshing facilities
     */
    private void refresh(){
        // Skips the request before the view exists or after it is gone.
        if(getView()==null)
            return;
        RequestTask task=new RequestTask() {

            @Override
            protected void onPostExecute(String s) {
                Log.e("RETURN", "J:" + s);
                ArrayList<StatusItem> itemList=new ArrayList<StatusItem>();
                // Spinner and list switch before parsing, so a failed reply also hides the
                // spinner.
                mRecyclerView.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                try {
                    JSONArray arr = new JSONArray(s);
                    JSONObject obj;
                    double totalPower=0d;
                    int numOnline=0;
                    for(int i=0;i<arr.length();i++){
                        StatusItem tempItem=new StatusItem();
                        obj=arr.getJSONObject(i);
                        tempItem.setIndex(obj.getInt("Index"));
                        tempItem.setState(obj.getInt("InfoState"));
                        tempItem.setType(obj.getInt("InfoType"));
                        // The date is optional: a missing or unreadable Date leaves it unset.
                        // Every other field is required and aborts the whole list if missing.
                        try {
                            tempItem.setLatestDate(HelperClass.jsonToDate(obj.getString("Date")));
                        }catch(Exception ex){

                        }

                        tempItem.setName(obj.getString("Name"));
                        tempItem.setId(obj.getString("Id"));
                        tempItem.setValue(obj.getDouble("Value"));
                        tempItem.setHasElcert(obj.getInt("HasElcert"));
                        tempItem.setHasSold(obj.getInt("HasSold"));
                        tempItem.setHasBought(obj.getInt("HasBought"));

                        itemList.add(tempItem);
                        // Only state 2 counts as not online; every other state is counted.
                        if(tempItem.getState()!=2)
                            numOnline++;
                        totalPower+=tempItem.getValue();
                    }
                    // Shows the total first and the online count second. For example, three
                    // facilities with one in state 2 give "3/2".
                    mTvOnline.setText(arr.length()+"/"+numOnline);
                    // Values are summed and divided by 1000. For example, 1200 and 800 pass 2.0 to
                    // formatNumber.
                    mTvPower.setText(HelperClass.formatNumber(totalPower/1000d));
                    mItemList=itemList;
                } catch (Exception ex) {
                    Log.e("EXCEPTION", "E:" + ex.getMessage());
                    // A failed or malformed answer is no list: it is shown as an error, the list
                    // shown stays as it was and nothing is handed on.
                    Toast.makeText(mRecyclerView.getContext(), "Server error", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Zero or one facility with a listener present skips the list and goes straight to
                // the host. More than one facility, or no listener, fills the RecyclerView
                // instead.
                if(mItemList.size()>1 || mListener==null) {
                    mTopDesc.setVisibility(View.VISIBLE);
                    mRecyclerView.setAdapter(new MyStatusRecyclerViewAdapter(mItemList, mListener));
                }else{
                    mListener.onListMultipleFragmentInteraction(mItemList);
                }


            }
        };

        task.setAuthHeader(HelperClass.getBase64AuthHeader(getActivity()));
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"MySolarFacilitiesV2");

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The refresh menu is always shown for this fragment.
        inflater.inflate(R.menu.menu_solar_my, menu);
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
    public void onDetach() {
        super.onDetach();
        // After detach, replies fall through to the adapter branch instead of calling a stale
        // activity.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnListFragmentInteractionListener {

        /**
         * Called by recyclerview
         * @param item Tapped item
         * @param itemList full list of the facilities
         */
        void onListFragmentInteraction(StatusItem item, ArrayList<StatusItem> itemList);

        /**
         * Called by top itemview
         * @param itemList full list of facilities
         */
        void onListMultipleFragmentInteraction(ArrayList<StatusItem> itemList);
    }
}
