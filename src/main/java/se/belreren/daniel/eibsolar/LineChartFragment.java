/*
 * Draws one day of readings for a facility as a time line chart, with previous and next buttons
 * that move the day shown. dtEnd holds the chosen day. refreshFromService turns it into a
 * midnight-to-23:59:59 range, sends it through RequestTask, parses the JSON answer into
 * GroupedItem objects and hands them to updateModel, which swaps in a chart from createChart. Only
 * the newest request is kept live, and the facility index comes from the host activity's Intent.
 */
package se.belreren.daniel.eibsolar;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONObject;

import se.belreren.daniel.eibsolar.model.GroupedItem;
import se.belreren.daniel.eibsolar.service.RequestTask;

public class LineChartFragment extends Fragment implements View.OnClickListener {

    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String ARG_GROUPING = "grouping";
    /**
     * Read from the host activity's Intent, where DashboardFragment puts it when it opens
     * LineChartActivity.
     */
    private static final String ARG_FACILITY_INDEX = "facilityIndex";
    /**
     * Stays "all" only when the Intent carries no extras at all.
     */
    private String mSelectedIndex = "all";
    private View chartView;
    private RequestTask mLatestTask;
    /**
     * The day being shown. It starts at the current moment, and refreshFromService moves it to
     * 23:59:59 of its day.
     */
    private DateTime dtEnd = new DateTime();
    /**
     * Sends milliseconds and a numeric zone offset, which HelperClass.jsonToDate's first pattern
     * also accepts.
     */
    private DateTimeFormatter sendFormatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    public static LineChartFragment newInstance(int sectionNumber, int grouping) {
        LineChartFragment fragment = new LineChartFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putInt(ARG_GROUPING, grouping);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called only because onCreate calls setHasOptionsMenu(true); the action-bar home button acts
     * as Back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("TAG", "onOptionsItemSelectedBAR()");
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                return true;
        }
        return false;
    }

    public LineChartFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Takes its extras from the host activity's Intent, not from this fragment's arguments.
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            mSelectedIndex = extras.getString(ARG_FACILITY_INDEX);
        }
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_line_chart, container, false);
        rootView.findViewById(R.id.imageButtonNext).setOnClickListener(this);
        rootView.findViewById(R.id.imageButtonPrevious).setOnClickListener(this);
        return rootView;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageButtonPrevious:
                // Goes to midnight, then one second back, which is 23:59:59 of the previous day.
                // Example: 14:00 on day D becomes D 00:00:00, then 23:59:59 on D-1.
                dtEnd = dtEnd.withTime(0,0,0,0).plusSeconds(-1);
                refreshFromService();
                break;
            case R.id.imageButtonNext:
                // refreshFromService caps the date at today, so pressing next while today is shown
                // just reloads today.
                dtEnd = dtEnd.plusDays(1);
                refreshFromService();
                break;
        }
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // Loads only once the view exists, because refreshFromService looks up its widgets through
        // getView().
        refreshFromService();
    }

    public void refreshFromService() {
        // Normalises any time to the end of its day and never lets it pass today. Example: a next
        // press from today lands on tomorrow 23:59:59, which is after now, so it is reset to today
        // 23:59:59.
        dtEnd = dtEnd.withTime(23,59,59,0);
        if (dtEnd.isAfter(DateTime.now()))
            dtEnd = DateTime.now().withTime(23,59,59,0);
        // Midnight of the same day, so the request covers one whole local day.
        DateTime dtStart = dtEnd.withTime(0,0,0,0);
        ProgressBar pb = ((ProgressBar)getView().findViewById(R.id.progressLineChart));
        pb.setVisibility(View.VISIBLE);
        pb.bringToFront();

        TextView tvdate = ((TextView)getView().findViewById(R.id.tvDateTop));
        ((TextView)getView().findViewById(R.id.tvYlabel)).setTypeface(HelperClass.getTypefacePrimary(getActivity().getAssets()));
        tvdate.setTypeface(HelperClass.getTypefacePrimary(getActivity().getAssets()));
        // Header with abbreviated weekday, day number and full month name, in the default locale.
        tvdate.setText(DateTimeFormat.forPattern("EEE dd MMMM").print(dtStart));

        // onPostExecute runs on the UI thread. A failed or malformed answer is not drawn as data;
        // the spinner stays up.
        RequestTask rt = new RequestTask() {
            @Override
            protected void onPostExecute(String result) {
                Log.e("RETURN", "J:" + result);
                ArrayList<GroupedItem> groupedItems = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        GroupedItem groupedItem = new GroupedItem();
                        JSONObject json = jsonArray.getJSONObject(i);
                        groupedItem.setSumReadings(json.getDouble("SumReadings"));
                        // One bad date or missing field sends the whole answer to the catch below,
                        // so a partial day is never drawn.
                        groupedItem.setDate(HelperClass.jsonToDate(json.getString("DateString")));
                        groupedItems.add(groupedItem);
                    }
                } catch (final Exception e) {
                    Log.e("EXCEPTION", "E:" + e.getMessage());
                    return;
                }
                updateModel(groupedItems);
            }
        };
        // A request overtaken by this one (a quick tap on the arrows) is cancelled, so its answer
        // is never drawn: the day shown now belongs to this one.
        if (mLatestTask != null)
            mLatestTask.cancel(false);
        // Kept so the next refresh can cancel this request if it is still running.
        mLatestTask = rt;
        Log.d("TIMELOG", "T" + dtStart + " -- " + dtEnd);
        rt.setAuthHeader(HelperClass.getBase64AuthHeader(getActivity()));
        // Uri.encode is needed because the offset in the dates contains "+", which would otherwise
        // be read as a space in the query.
        rt.execute("MySolarDataGrouping?index=" + mSelectedIndex + "&grouping=5&fromDate="+Uri.encode(sendFormatter.print(dtStart))+"&toDate=" + Uri.encode(sendFormatter.print(dtEnd)));
    }

    /**
     * Runs from onPostExecute, which may arrive after the view is gone; getView() is then null and
     * the result is dropped.
     */
    public void updateModel(ArrayList<GroupedItem> items){
        View v = getView();
        if (v == null)
            return;
        FrameLayout layout = (FrameLayout) v.findViewById(R.id.graphLineView);
        v.findViewById(R.id.progressLineChart).setVisibility(View.INVISIBLE);
        // chartView holds the previous chart, so removing it first leaves exactly one chart in the
        // layout.
        layout.removeView(chartView);
        chartView = createChart(items);
        layout.addView(chartView);
    }

    private View createChart(ArrayList<GroupedItem> values){
        Log.d("creating","chart");
        // Creating a time series for the readings
        TimeSeries powerSeries = new TimeSeries("Time Chart");
        // Adding data to the series
        for (GroupedItem item : values) {
            // The x value is the bucket's date and the y value is its summed reading.
            powerSeries.add(item.getDate().toDate(), item.getSumReadings());
        }

        // Creating a XYSeriesRenderer to customize powerSeries
        XYSeriesRenderer powerRenderer = new XYSeriesRenderer();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Sizes below scale from 14sp in pixels. Example: at a scaled density of 2, fontSize is
        // 28px, line width about 2.33, point stroke 3.5 and margins 56, 112, 70 and 28 (top, left,
        // bottom, right).
        float fontSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                dm);
        powerRenderer.setLineWidth(fontSize / 12);
        powerRenderer.setColor(Color.parseColor("#FF696969"));
        // Adds a translucent grey fill around the line, using the same grey as the grid.
        XYSeriesRenderer.FillOutsideLine fol = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ALL);
        fol.setColor(Color.parseColor("#66868686"));
        powerRenderer.addFillOutsideLine(fol);
        powerRenderer.setDisplayBoundingPoints(true);

        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

        // Adding powerSeries to dataset
        dataset.addSeries(powerSeries);
        powerRenderer.setPointStyle(PointStyle.CIRCLE);
        powerRenderer.setPointStrokeWidth(fontSize / 8);

        // Creating XYMultipleSeriesRenderer to customize the whole chart
        XYMultipleSeriesRenderer multipleRenderer = new XYMultipleSeriesRenderer();

        multipleRenderer.setLabelsTextSize(fontSize);
        // Adding powerRenderer to multipleRenderer
        // Note: The order of adding dataseries to dataset and renderers to multipleRenderer
        // should be same
        multipleRenderer.addSeriesRenderer(powerRenderer);
        multipleRenderer.setShowLegend(false);
        multipleRenderer.setClickEnabled(true);
        // The Y axis is fixed at zero, and pan and zoom work horizontally only, so swiping moves
        // along the time axis.
        multipleRenderer.setYAxisMin(0);
        multipleRenderer.setPanEnabled(true, false);
        multipleRenderer.setZoomEnabled(true, false);
        multipleRenderer.setApplyBackgroundColor(true);
        // Both colours have alpha 0, so the layout behind shows through the chart and its margins.
        multipleRenderer.setBackgroundColor(Color.argb(0, 255, 255, 255));
        multipleRenderer.setMarginsColor(Color.argb(0, 255, 255, 255));
        multipleRenderer
                .setMargins(new int[] { ((int) (fontSize * 2)),
                        ((int) (fontSize * 4)), ((int) (fontSize * 2.5f)),
                        ((int) (fontSize)) });
        multipleRenderer.setYLabelsColor(0, Color.DKGRAY);
        multipleRenderer.setXLabelsColor(Color.DKGRAY);
        multipleRenderer.setTextTypeface(HelperClass.getTypefacePrimary(getActivity().getAssets()));
        multipleRenderer.setYLabelsPadding(fontSize * 2.4f);
        multipleRenderer.setXLabelsPadding(fontSize * .7f);

        multipleRenderer.setShowGrid(true);
        multipleRenderer.setGridColor(Color.parseColor("#66868686"));
        // Builds the time chart with x-axis labels in hours and minutes.
        final GraphicalView graphicalView = ChartFactory.getTimeChartView(getActivity(),
                dataset, multipleRenderer, "HH:mm");
        // Needs setClickEnabled(true) above for getCurrentSeriesAndPoint to find the tapped point.
        // Taps away from a point return null and show nothing. The value is rounded to a whole
        // number, so 1234.6 shows as 1235 W.
        graphicalView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SeriesSelection sSelection = graphicalView.getCurrentSeriesAndPoint();
                if (sSelection != null) {
                    SpannableString text = new SpannableString(getString(R.string.power) + " " + new DecimalFormat("#").format(sSelection.getValue()) + " W");
                    text.setSpan(HelperClass.getTypefaceSpanPrimary(getContext()), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
                }
            }
        });
        return graphicalView;
    }

}
