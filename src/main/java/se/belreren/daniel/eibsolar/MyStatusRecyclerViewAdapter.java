/*
 * Binds StatusItems to rows of fragment_status: the name, the latest date as yyyy-MM-dd HH:mm or
 * blank, the value as kW, and a colour bar. A tap on a row hands its item and the whole list to
 * the listener, which MainActivity uses to open that facility's dashboard. Views are looked up and
 * fonts set once per holder; each bind only fills in text and colour.
 */
package se.belreren.daniel.eibsolar;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.joda.time.format.DateTimeFormat;

import se.belreren.daniel.eibsolar.StatusFragment.OnListFragmentInteractionListener;
import se.belreren.daniel.eibsolar.model.StatusItem;

/**
 * A row for each facility: name, latest date, power now, and a bar that tells online from offline.
 */
public class MyStatusRecyclerViewAdapter extends RecyclerView.Adapter<MyStatusRecyclerViewAdapter.ViewHolder> {

    /**
     * The caller's list itself, not a copy; getItemCount and each bind read it as it is at that
     * moment.
     */
    private final ArrayList<StatusItem> mValues;
    private final OnListFragmentInteractionListener mListener;

    public MyStatusRecyclerViewAdapter(ArrayList<StatusItem> items, OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_status, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        holder.mName.setText(holder.mItem.getName());
        // The value is in W, so 2500 becomes 2.5 before HelperClass.formatNumber turns it into
        // text.
        holder.mPower.setText(HelperClass.formatNumber(holder.mItem.getValue() / 1000d) + " kW");
        holder.mDate.setText(holder.mItem.getLatestDate() == null ? ""
                : DateTimeFormat.forPattern("yyyy-MM-dd HH:mm").print(holder.mItem.getLatestDate()));
        // State 2 is offline, as StatusFragment counts it.
        holder.mState.setBackgroundColor(ContextCompat.getColor(holder.mView.getContext(),
                holder.mItem.getState() == 2 ? R.color.offline : R.color.online));

        // Set on every bind; holder.mItem is read when tapped, so a recycled row reports the item
        // it shows now.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener the rows ignore taps.
                if (null != mListener) {
                    mListener.onListFragmentInteraction(holder.mItem, mValues);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final View mState;
        public final TextView mName;
        public final TextView mDate;
        public final TextView mPower;
        public StatusItem mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mState = view.findViewById(R.id.state);
            mName = (TextView) view.findViewById(R.id.name);
            mDate = (TextView) view.findViewById(R.id.date);
            mPower = (TextView) view.findViewById(R.id.power);
            mName.setTypeface(HelperClass.getTypefaceSecondary(view.getContext().getAssets()));
            mDate.setTypeface(HelperClass.getTypefacePrimary(view.getContext().getAssets()));
            mPower.setTypeface(HelperClass.getTypefacePrimary(view.getContext().getAssets()));
        }
    }
}
