/*
 * Shows one period of solar energy readings as a stacked bar chart with summary figures, and lets
 * the user step to the previous or next period. The window is held in dtFrom and dtEnd. The arrow
 * handlers move dtEnd. refreshFromService derives dtFrom and the date formats from it, sends a
 * grouped query for that window, and its callback parses the JSON answer into GroupedItem rows and
 * sums. updateModel then swaps in a new chart from createChart and fills the text figures and
 * share bars. The grouping argument (0 to 3) selects hourly, daily, monthly or yearly bars
 * throughout, and the solar type selects the query, units and labels.
 */
package se.belreren.daniel.eibsolar;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONObject;

import se.belreren.daniel.eibsolar.model.GroupedItem;
import se.belreren.daniel.eibsolar.model.SolarType;
import se.belreren.daniel.eibsolar.service.RequestTask;

public class BarChartFragment extends Fragment implements View.OnClickListener {

    /**
     * The chart now in the graph frame, kept so the next update can remove it before adding its
     * replacement.
     */
    private View chartView;
    /**
     * The request whose answer may still be drawn; each new refresh cancels it before replacing
     * it.
     */
    private RequestTask mLatestTask;

    private static final String ARG_HAS_ELCERT = "has_elcert";
    private static final String ARG_HAS_SOLD = "has_sold";
    private static final String ARG_HAS_BOUGHT = "has_bought";
    private static final String ARG_NAVIGATE = "enableNavigation";
    private static final String ARG_GROUPING  = "grouping";
    private static final String ARG_FACILITY_INDEX   = "facilityIndex";
    private static final String ARG_SOLAR_TYPE  = "solar_type";

    /**
     * Facility index sent in the personal query; onCreate overwrites it with the argument whenever
     * arguments exist.
     */
    private String mSelectedIndex = "all";
    private Boolean mEnableNavigation = true;
    /**
     * Flags read from the arguments; a zero value hides the matching figures in updateModel.
     */
    private int mHasElcert;
    private int mHasSold;
    private int mHasBought;
    /**
     * End of the shown window, moved by the arrows and clamped to the present before each request;
     * adjustDatesBasedOnEND recomputes dtFrom from it every time.
     */
    private DateTime dtEnd = new DateTime();
    private DateTime dtFrom = new DateTime();
    private static final int KDayRes = 24;
    private static final int KMonthRes = 12;
    private static final int KYearRes = 4;

    /**
     * Both formatters are replaced on each refresh with patterns for the grouping: viewFormatter
     * prints the date heading, and sendFormatter prints the query dates and builds the keys that
     * match bars to answer rows.
     */
    private DateTimeFormatter viewFormatter = DateTimeFormat.forPattern("yyMMdd HH:mm");
    private DateTimeFormatter sendFormatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ");


    /**
     * Stores every setting in the arguments bundle, which Android keeps when it recreates the
     * fragment. Grouping and solar type are read back from the bundle each time they are needed
     * rather than copied into fields.
     */
    public static BarChartFragment newInstance(SolarType type, int grouping, String index, Boolean navigation, int has_elcert, int has_sold, int has_bought) {
        BarChartFragment fragment = new BarChartFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SOLAR_TYPE, type.getValue());
        args.putString(ARG_FACILITY_INDEX, index);
        args.putBoolean(ARG_NAVIGATE, navigation);
        args.putInt(ARG_GROUPING, grouping);
        args.putInt(ARG_HAS_ELCERT, has_elcert);
        args.putInt(ARG_HAS_SOLD, has_sold);
        args.putInt(ARG_HAS_BOUGHT, has_bought);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fragments need a public no-argument constructor so the system can recreate them; setup goes
     * through newInstance.
     */
    public BarChartFragment()  {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The three has-flags default to zero when absent, which hides their figures.
        if (getArguments() != null) {
            mSelectedIndex = getArguments().getString(ARG_FACILITY_INDEX);
            mEnableNavigation = getArguments().getBoolean(ARG_NAVIGATE);
            mHasElcert = getArguments().getInt(ARG_HAS_ELCERT, 0);
            mHasSold = getArguments().getInt(ARG_HAS_SOLD, 0);
            mHasBought = getArguments().getInt(ARG_HAS_BOUGHT, 0);
        }
        // Without this call the fragment is not given onOptionsItemSelected for the home button.
        setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bar_chart, container, false);

        ImageButton imageButtonNext = (ImageButton) view.findViewById(R.id.imageButtonNext);
        imageButtonNext.setOnClickListener(this);
        ImageButton imageButtonPrevious = (ImageButton) view.findViewById(R.id.imageButtonPrevious);
        imageButtonPrevious.setOnClickListener(this);

        TextView tv = (TextView) view.findViewById(R.id.tvUnit);
        tv.setTypeface(HelperClass.getTypefacePrimary(getActivity().getAssets()));
        TextView tv2 = (TextView) view.findViewById(R.id.tvProductionBarChart);
        tv2.setTypeface(HelperClass.getTypefacePrimary(getActivity().getAssets()));
        TextView tvselfCons = (TextView) view.findViewById(R.id.tvSelfConsText);
        tvselfCons.setTypeface(HelperClass.getTypefacePrimary(getActivity().getAssets()));
        TextView tvselfConsPcent = (TextView) view.findViewById(R.id.tvSelfConsPercent);
        tvselfConsPcent.setTypeface(HelperClass.getTypefacePrimary(getActivity().getAssets()));
        TextView tvboughtSold = (TextView) view.findViewById(R.id.tvBoughtSoldPercent);
        tvboughtSold.setTypeface(HelperClass.getTypefacePrimary(getActivity().getAssets()));
        TextView tvboughtSoldText = (TextView) view.findViewById(R.id.tvBoughtSoldText);
        tvboughtSoldText.setTypeface(HelperClass.getTypefacePrimary(getActivity().getAssets()));

        // The total view (grouping 3) always starts at 2014 and ends now, so there is no other
        // period to step to. The arrows are also hidden when navigation is off.
        if(!mEnableNavigation || getArguments().getInt(ARG_GROUPING) == 3){
            imageButtonNext.setVisibility(View.INVISIBLE);
            imageButtonPrevious.setVisibility(View.INVISIBLE);
        }

        return view;
    }


    @Override
    public void onClick(View v) {
        // Next moves dtEnd forward one period. Previous sets dtEnd one second before the current
        // start, which is the last second of the prior period. For example, with monthly grouping
        // and dtFrom on the first of a month at 00:00, dtEnd becomes 23:59:59 on the last day of
        // the month before, and the refresh then moves dtFrom to that month's first day.
        switch (v.getId()) {
            case R.id.imageButtonNext:
                actionNext();
                refreshFromService();
                break;
            case R.id.imageButtonPrevious:
                dtEnd = dtFrom.plusSeconds(-1);
                refreshFromService();
                break;
            default:
                break;
        }
    }

    /**
     * The refresh that follows clamps the result to the present, so stepping past today shows the
     * current period. For grouping 1 the end is also pushed to the month's last day so the whole
     * month is requested. Grouping 3 leaves dtEnd unchanged.
     */
    private void actionNext() {
        int grouping = getArguments().getInt(ARG_GROUPING);

        if (grouping == 0) {
            dtEnd = dtEnd.plusDays(1);
        }
        else if (grouping==1){
            dtEnd = dtEnd.plusMonths(1);
            dtEnd = dtEnd.dayOfMonth().withMaximumValue();
        }
        else if (grouping==2) {
            dtEnd = dtEnd.plusYears(1);
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first request starts only once the view exists, because refreshFromService finds its
        // widgets through getView().
        refreshFromService();
    }


    public void refreshFromService() {
        final int grouping = getArguments().getInt(ARG_GROUPING);
        final SolarType solarType = SolarType.fromInteger(getArguments().getInt(ARG_SOLAR_TYPE));


        ProgressBar progressBarView =  (ProgressBar) getView().findViewById(R.id.progressBarChart);
        progressBarView.setVisibility(View.VISIBLE);
        progressBarView.bringToFront();
        // Must run before the heading is printed and the query is built, since it sets dtFrom and
        // replaces both formatters.
        adjustDatesBasedOnEND();

        TextView tvDateTop = (TextView) getView().findViewById(R.id.tvDateTop);
        tvDateTop.setTypeface(HelperClass.getTypefacePrimary(getActivity().getAssets()));
        tvDateTop.setText(viewFormatter.print(dtEnd));

        if(grouping == 3) {tvDateTop.setText(getString(R.string.total ));}

        RequestTask task = new RequestTask() {
            @Override
            protected void onPostExecute(String response) {
                Log.e("RETURN","J:"+response);
                ArrayList<GroupedItem> items = new ArrayList<GroupedItem>();
                double productionSum = 0;
                double boughtSoldSum = 0;


                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for(int i = 0; i < jsonArray.length(); i++) {
                        GroupedItem groupedItem = new GroupedItem();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Each row carries produced, sold and bought amounts. The bar value kept
                        // is produced minus sold, the self-consumed part, and productionSum totals
                        // it. The second figure is sold for production types and bought for
                        // personal consumption. For example, produced 5000 with sold 2000 stores
                        // 3000 and 2000.
                        double produced = jsonObject.getDouble("SumReadings");
                        double sold     = jsonObject.getDouble("SumReadingsSold");
                        double bought   = jsonObject.getDouble("SumReadingsBought");

                        groupedItem.setDate(HelperClass.jsonToDate(jsonObject.getString("DateFormatted")));
                        groupedItem.setSumReadings(produced - sold);

                        double selfConsqty = produced - sold;
                        productionSum = productionSum + selfConsqty;

                        if (solarType == SolarType.MYPRODUCTION  || solarType == SolarType.COMMUNITYPRODUCTION )  {
                            groupedItem.setSumReadingsBoughtSold(sold);
                            boughtSoldSum = boughtSoldSum + sold;
                        }

                        if (solarType == SolarType.MYCONSUMPTION )  {
                            groupedItem.setSumReadingsBoughtSold(bought);
                            boughtSoldSum = boughtSoldSum + bought;
                        }
                        items.add(groupedItem);
                    }

                }
                catch (Exception e){
                    Log.e("EXCEPTION","E:"+e.getMessage());
                    // A failed or malformed answer is not drawn as data; the progress bar stays up.
                    return;
                }

                // Passes the window as it stands when the answer arrives, which matches this
                // request because any later refresh would have cancelled it.
                updateModel(items, dtFrom, dtEnd, productionSum, boughtSoldSum);
            }
        };
        // A request overtaken by this one (a quick tap on the arrows) is cancelled, so its answer
        // is never drawn: the dates now belong to this one.
        if(mLatestTask != null)
            mLatestTask.cancel(false);
        mLatestTask = task;

        Log.d("TIMELOG", "T" + dtFrom + " -- " + dtEnd);
        task.setAuthHeader(HelperClass.getBase64AuthHeader(getActivity()));
        // Both ends are printed with the grouping's send pattern and URL-encoded, because the day
        // pattern's full timestamp contains colons and a zone offset. A monthly request therefore
        // sends plain dates, and a yearly one a year and month.
        String commonURL = "grouping="+grouping+"&fromDate="+Uri.encode(sendFormatter.print(dtFrom)) + "&toDate="+Uri.encode(sendFormatter.print(dtEnd));

        // Personal types add the facility index to the query and community production does not. A
        // type other than these three sends no request.
        if(solarType == SolarType.MYPRODUCTION || solarType == SolarType.MYCONSUMPTION) {
            String query = "MySolarDataGrouping?index=" + mSelectedIndex + "&" + commonURL;
            task.execute(query);
        }
        else if (solarType == SolarType.COMMUNITYPRODUCTION) {
            String query = "CommunitySolarDataGrouping?" + commonURL;
            task.execute(query);
        }
    }


    public void updateModel(ArrayList<GroupedItem> data, DateTime dtStart, DateTime dtEnd, double productionSum, double boughtSoldSum) {

        // The answer can arrive after the view has been destroyed, so a missing view ends the
        // update before any widget is touched.
        if(getView() == null) { return; }

        ProgressBar progressBarView =  (ProgressBar) getView().findViewById(R.id.progressBarChart);
        progressBarView.setVisibility(View.INVISIBLE);
        SolarType solarType = SolarType.fromInteger(getArguments().getInt(ARG_SOLAR_TYPE));

        FrameLayout fl = (FrameLayout) getView().findViewById(R.id.graphBarView);
        // The old chart is removed before the new one is added, so the frame holds one chart at a
        // time.
        fl.removeView(chartView);
        chartView = createChart(data, dtStart, dtEnd);
        fl.addView(chartView);

        String textString = "";
        TextView boughtSold =   (TextView) getView().findViewById(R.id.tvBoughtSoldPercent);
        TextView tvBoughtSold = (TextView) getView().findViewById(R.id.tvBoughtSoldText);
        TextView selfCons =     (TextView) getView().findViewById(R.id.tvSelfConsPercent);
        TextView tvSelfCons  =  (TextView) getView().findViewById(R.id.tvSelfConsText);
        TextView tvProduction =  (TextView) getView().findViewById(R.id.tvProductionBarChart);
        LinearLayout selfConsLayout = (LinearLayout) getView().findViewById(R.id.layout_selfCons);
        LinearLayout boughtSoldLayout  = (LinearLayout) getView().findViewById(R.id.layout_boughtSold);

        textString = getString(R.string.production);
        // productionSum is the self-consumed energy and boughtSoldSum the sold or bought part.
        // Their sum is therefore total production, or for consumption the self-consumed plus
        // bought energy. Dividing by 1000 turns the readings into the kWh shown: 3000 plus 2000
        // gives 5 kWh.
        double totalProdSum = (productionSum + boughtSoldSum)/1000;
        tvProduction.setText(textString + ": " + HelperClass.formatNumber(totalProdSum) + " kWh");

        textString = getString(R.string.sold);
        tvBoughtSold.setText(textString + ": " + HelperClass.formatNumber(boughtSoldSum/1000) + " kWh");

        textString = getString(R.string.selfconsumption);
        tvSelfCons.setText(textString + ": " + HelperClass.formatNumber((productionSum)/ 1000) + " kWh");

        // With 3000 self-consumed and 2000 sold this gives 60 % and 40 %. A period with nothing
        // gives 0 % and 0 %, and the split stays even.
        boolean empty = productionSum + boughtSoldSum == 0;
        double selfConsPcent = empty ? 0 : productionSum / (productionSum + boughtSoldSum) * 100;
        double soldPcent = empty ? 0 : boughtSoldSum / (productionSum + boughtSoldSum) * 100;

        // "%.0f" rounds to a whole percent using the default locale.
        selfCons.setText(String.format("%.0f", selfConsPcent) + " %");
        boughtSold.setText(String.format("%.0f", soldPcent) + " %");

        // Each of the two share layouts gets the other share's percentage as its weight. When
        // there is nothing to show, both get weight 1.
        LinearLayout.LayoutParams paramsBoughtSold = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, empty ? 1 : (float) soldPcent);
        LinearLayout.LayoutParams paramsSelfCons = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, empty ? 1 : (float) selfConsPcent);
        selfConsLayout.setLayoutParams(paramsBoughtSold);
        boughtSoldLayout.setLayoutParams(paramsSelfCons);

        // For personal consumption the colours and texts switch to bought and consumption,
        // overwriting the production texts set above.
        if (solarType == SolarType.MYCONSUMPTION )  {
            LinearLayout bLayout = (LinearLayout) getView().findViewById(R.id.layout_boughtSoldContainer);
            boughtSoldLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.layout_bought));
            bLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.layout_bought));
            tvProduction.setText(getString(R.string.consumption) + ": " + HelperClass.formatNumber(totalProdSum) + " kWh");
            tvBoughtSold.setText(getString(R.string.bought) + ": " + HelperClass.formatNumber(boughtSoldSum/1000) + " kWh");
        }

        // Only the percentage and its text are hidden here; the share bars keep their weights.
        if(solarType == SolarType.MYCONSUMPTION && mHasBought == 0)
        {
            boughtSold.setVisibility(View.INVISIBLE);
            tvBoughtSold.setVisibility(View.INVISIBLE);
        }

        // Without sold energy, the self-consumed figure is relabelled as produced solar energy.
        if(solarType == SolarType.MYPRODUCTION && mHasSold == 0)
        {
            boughtSold.setVisibility(View.INVISIBLE);
            tvBoughtSold.setVisibility(View.INVISIBLE);
            tvSelfCons.setText(getString(R.string.producedSolar) + ": " + HelperClass.formatNumber((productionSum)/ 1000) + " kWh");
        }

        // A zero elcert flag hides the self-consumption text and percentage for every solar type.
        if(mHasElcert == 0)
        {
            tvSelfCons.setVisibility(View.INVISIBLE);
            selfCons.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("TAG", "onOptionsItemSelectedBAR()");

        switch (item.getItemId()) {
            // The up arrow in the action bar behaves like the back button.
            case android.R.id.home:
                getActivity().onBackPressed();
                return true;
            default:
                break;
        }

        return false;
    }

    private View createChart(ArrayList<GroupedItem> data, DateTime dtStart, DateTime dtEnd) {
        SolarType solarType = SolarType.fromInteger(getArguments().getInt(ARG_SOLAR_TYPE));

        XYSeries productionChart = new XYSeries("Bar chart grouped");
        XYSeries productionSold = new XYSeries("serie 2");

        // The zero points at x 0 and after the last bar frame the real bars, which sit at x 1 to
        // n.
        productionChart.add(0,0);
        productionSold.add(0,0);

        DateTime dateIter = new DateTime(dtStart);
        Period period = getPeriodFromGrouping();
        TextView tv = (TextView) getView().findViewById(R.id.tvUnit);
        tv.setText(getString(R.string.kilowatthours));
        // Readings are divided by 1000 for the kWh axis, or by 1000000 for community totals shown
        // in MWh.
        int divider = 1000;

        if (solarType == SolarType.COMMUNITYPRODUCTION)
        {
            divider = 1000000;
            tv.setText(getString(R.string.megawatthours));
        }

        int i;
        // Steps from dtStart one period at a time while the step is not after dtEnd. With day
        // grouping running from 00:00 to 23:59:59, this gives 24 hourly bars at x 1 to 24 and the
        // closing zero at x 25.
        for (i=1; dateIter.isBefore(dtEnd) || dateIter.isEqual(dtEnd); i++){

            // The step date is printed and parsed back with the send pattern, which drops every
            // field the pattern lacks. With monthly bars the pattern keeps only year and month, so
            // each key is the first of its month at midnight. Rows are then matched by the same
            // instant.
            GroupedItem item = groupedItemWithDate(data, sendFormatter.parseDateTime(sendFormatter.print(dateIter)));
            if(item != null) {
                double sumReadings = item.getSumReadings();
                double boughtSold = item.getSumReadingsBoughtSold()/divider;
                // The first series carries the full bar height, self-consumed plus the bought or
                // sold part, and the second carries only that part, so the stacked chart shows the
                // share inside the whole. A period with no matching row gets zero in both series.
                productionChart.add(i, (sumReadings/divider) + boughtSold);
                productionSold.add(i, boughtSold);

            } else {
                productionChart.add(i, 0);
                productionSold.add(i, 0);
            }
            dateIter = dateIter.plus(period);
        }

        productionChart.add(i, 0);
        productionSold.add(i, 0);

        XYSeriesRenderer renderer = new XYSeriesRenderer();
        XYSeriesRenderer renderer2 = new XYSeriesRenderer();
        // 14 sp converted to pixels for this screen; margins and label padding below are scaled
        // from it.
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());

        renderer.setColor(ContextCompat.getColor(getContext(), R.color.produced_bar_color));
        renderer2.setColor(ContextCompat.getColor(getContext(), R.color.sold_bar_color));
        if (solarType == SolarType.MYCONSUMPTION )  {
            renderer2.setColor(ContextCompat.getColor(getContext(), R.color.consumed_bar_color));
        }
        renderer.setDisplayBoundingPoints(true);
        renderer2.setDisplayBoundingPoints(true);
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

        dataset.addSeries(productionChart);
        dataset.addSeries(productionSold);

        XYMultipleSeriesRenderer renderer_set = new XYMultipleSeriesRenderer();//multiseries
        setXTimeLabels(renderer_set, dtStart, dtEnd);
        renderer_set.addSeriesRenderer(renderer);
        renderer_set.addSeriesRenderer(renderer2);

        renderer_set.setShowLegend(false);
        renderer_set.setBarSpacing(0.4);

        renderer_set.setPanEnabled(false, false);
        renderer_set.setZoomEnabled(false, false);

        renderer_set.setLabelsTextSize(textSize);
        renderer_set.setApplyBackgroundColor(true);
        // Alpha 0 makes the chart background and margins transparent.
        renderer_set.setBackgroundColor(Color.argb(0, 255, 255, 255));
        renderer_set.setMarginsColor(Color.argb(0, 255, 255, 255));

        renderer_set.setMargins(new int[]{(int) (textSize*2), (int)(textSize*4), (int)(textSize*3), (int)textSize});

        renderer_set.setYLabelsColor(0, Color.DKGRAY);
        renderer_set.setXLabelsColor(Color.DKGRAY);
        renderer_set.setTextTypeface(HelperClass.getTypefacePrimary(getActivity().getAssets()));


        renderer_set.setYLabelsPadding(textSize*2.4f);
        renderer_set.setXLabelsPadding(textSize*0.7f);

        renderer_set.setShowGrid(true);
        renderer_set.setGridColor(Color.parseColor("#66868686"));


            final GraphicalView graphicalView = ChartFactory.getBarChartView(getActivity(), dataset,
                    renderer_set, BarChart.Type.STACKED);

            // With navigation on, tapping a bar shows its value in a toast; otherwise taps are
            // turned off.
            if(mEnableNavigation) {
                renderer_set.setClickEnabled(true);
                graphicalView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SeriesSelection seriesSelection = graphicalView.getCurrentSeriesAndPoint();
                        graphicalView.toRealPoint(0);

                        if (seriesSelection != null) {
                            String unit = " kWh";
                            SolarType solarType = SolarType.fromInteger(getArguments().getInt(ARG_SOLAR_TYPE));

                            if (solarType == SolarType.COMMUNITYPRODUCTION) {unit = " MWh";}
                            // The selected value is in chart units, already divided, which is why
                            // community production reads MWh.
                            SpannableString ss = new SpannableString(getString(R.string.energy) + " " + HelperClass.formatNumber(seriesSelection.getValue()) + unit);
                            ss.setSpan(HelperClass.getTypefaceSpanPrimary(getContext()), 0, ss.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                            Toast.makeText(getActivity(), ss, Toast.LENGTH_SHORT).show();
                        }

                    }
                });
            } else {
                renderer_set.setClickEnabled(false);
            }
        return graphicalView;
    }

    /**
     * Linear scan that returns the first item at the same instant, or null when none matches;
     * createChart draws null as a zero bar.
     */
    private GroupedItem groupedItemWithDate(ArrayList<GroupedItem> items, DateTime date) {
        for (GroupedItem item : items) {
            if(item.getDate().isEqual(date)) { return item; }
        }

        return null;
    }

    /**
     * Places text labels at the same x positions as createChart's bars, with a format per
     * grouping: hour for a day, day and month for a month, month name for a year, and year for the
     * total.
     */
    public void setXTimeLabels (XYMultipleSeriesRenderer renderer, DateTime dtStart, DateTime dtEnd){
        Period period = getPeriodFromGrouping();
        int grouping = getArguments().getInt(ARG_GROUPING);
        DateTimeFormatter dtf;
        switch(grouping) {
            case 0: dtf = DateTimeFormat.forPattern("HH'h'"); break;
            case 1: dtf = DateTimeFormat.forPattern("dd MMM"); break;
            case 2: dtf = DateTimeFormat.forPattern("MMM"); break;
            case 3: dtf = DateTimeFormat.forPattern("yyyy"); break;
            default: dtf = DateTimeFormat.forPattern("yyyy"); break;
        }

        // Setting zero automatic labels leaves only the text labels added below.
        renderer.setXLabels(0);
        renderer.setXLabelsAngle(-45f);

        DateTime dateIter = new DateTime(dtStart);
        int i;
        // Labels fall on bars 1, 4, 7 and so on for hourly and daily grouping, on 1, 3, 5 and so
        // on for monthly, and on every bar for yearly. This loop stops before dtEnd, while
        // createChart's loop also accepts a step equal to it.
        for(i=1; dateIter.isBefore(dtEnd); i++){
            if (grouping <= 1 && i % 3 == 1) {
                renderer.addXTextLabel(i, dtf.print(dateIter));
            }
            else if (grouping == 2 && i % 2 == 1) {
                renderer.addXTextLabel(i, dtf.print(dateIter));
            } else if (grouping == 3) {
                renderer.addXTextLabel(i, dtf.print(dateIter));

            }

            dateIter = dateIter.plus(period);
        }

}

    /**
     * Clamps dtEnd to the present, then sets dtFrom to the start of the day, month or year holding
     * dtEnd, or to 2014 for the total. Only the day grouping also moves dtEnd, to 23:59:59, so
     * monthly and yearly windows in the current period end at the present moment. Both formatter
     * patterns are set here too.
     */
    private void adjustDatesBasedOnEND(){

        int grouping = getArguments().getInt(ARG_GROUPING);

        if(dtEnd.isAfter(DateTime.now())) {
            dtEnd = DateTime.now();
        }

        if (grouping == 0){
            // The whole day is always requested, even when dtEnd was clamped to the present.
            dtEnd = dtEnd.withTime(23, 59, 59, 0);
            dtFrom = dtEnd.withTime(0, 0, 0, 0);
            viewFormatter = DateTimeFormat.forPattern("EEE dd MMMM");
            sendFormatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        }
        else if (grouping == 1){
            dtFrom = dtEnd.withDate(dtEnd.getYear(), dtEnd.getMonthOfYear(),1).withTime(0,0,0,0);
            viewFormatter = DateTimeFormat.forPattern("MMMM yyyy");
            sendFormatter = DateTimeFormat.forPattern("yyyy-MM-dd");
        }
        else if (grouping == 2){
            dtFrom = dtEnd.withDate(dtEnd.getYear(),1,1).withTime(0,0,0,0);
            viewFormatter = DateTimeFormat.forPattern("yyyy");
            sendFormatter = DateTimeFormat.forPattern("yyyy-MM");
        }
        else if (grouping == 3){
            // The total view always starts on the first of January 2014, giving one yearly bar per
            // year up to the present.
            dtFrom = dtEnd.withDate(2014,1,1).withTime(0,0,0,0);
            viewFormatter = DateTimeFormat.forPattern("yyyy");
            sendFormatter = DateTimeFormat.forPattern("yyyy");
        }

    }

    /**
     * The step between bars for each grouping: an hour, a day, a month or a year.
     */
    private Period getPeriodFromGrouping() {

        int grouping = getArguments().getInt(ARG_GROUPING);
        switch(grouping) {
            case 0: return Period.hours(1);
            case 1: return Period.days(1);
            case 2: return Period.months(1);
            case 3: return Period.years(1);
            default: return Period.hours(0);
        }
    }


}
