/*
 * Checks the energy bar charts that ChartTabActivity shows for a facility, over its day, month,
 * year and total pages. The readings added in data() give known sums. Each test opens one page
 * with open(), steps with the arrow buttons through click(), then reads the text views and taps
 * bars. Every step waits in settle() until the progress bar hides and the chart is laid out,
 * because the bars arrive through AsyncTask requests and the tap coordinates need a nonzero width.
 * mActivity and mView hold the screen opened last, and each open() replaces them.
 */
package se.belreren.daniel.eibsolar;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import se.belreren.daniel.eibsolar.model.SolarType;

/**
 * Energy bars in the chart tabs, as the dashboard's cards open them.
 */
public class BarChartTest extends AppTest {

    /**
     * Both values are taken once, when the class loads, so the readings and the expected dates
     * agree within one run.
     */
    private static final LocalDate LAST_MONTH = LocalDate.now().minusMonths(1);
    private static final int TWO_YEARS_AGO = LocalDate.now().getYear() - 2;

    @Override
    protected List<String> data() {
        List<String> data = super.data();
        // Drops the base data's rpi-1 lines whose date starts with a dash, so the sums asserted
        // below come from the lines added here; last month's production, for one, is 2000 + 3000 +
        // 1000 Wh = 6.0 kWh.
        data.removeIf(line -> line.startsWith("reading rpi-1 -"));
        data.add("reading rpi-1 " + LAST_MONTH.withDayOfMonth(3) + "T10 2000 500 100");
        data.add("reading rpi-1 " + LAST_MONTH.withDayOfMonth(3) + "T11 3000 1000 0");
        data.add("reading rpi-1 " + LAST_MONTH.withDayOfMonth(5) + "T12 1000 0 400");
        data.add("reading rpi-1 " + TWO_YEARS_AGO + "-06-15T12 7000 1000 0");
        data.add("reading rpi-1 " + LocalDate.now() + "T10 1500 500 0");
        // Another facility's reading on day 4 of last month, used by
        // facilityWithoutSoldShowsProduced.
        data.add("reading rpi-2 " + LAST_MONTH.withDayOfMonth(4) + "T09 1800 0 0");
        return data;
    }

    private ChartTabActivity mActivity;
    private View mView;

    /** Opens the chart tabs of a facility on the page, and waits for its bars. */
    private void open(String index, SolarType type, int hasSold, int page) throws Exception {
        signIn("anna", "sunshine");
        // The extras set the facility, the chart's kind and which shares it has; has_bought is 1
        // in every call, has_sold comes from the caller.
        mActivity = Robolectric.buildActivity(ChartTabActivity.class, new Intent()
                .putExtra("facilityIndex", index).putExtra("solar_type", type.getValue())
                .putExtra("has_elcert", 1).putExtra("has_sold", hasSold).putExtra("has_bought", 1)).setup().get();
        // The wait polls this page's fragment, so it ends only once the pager has created that
        // page and its view.
        mActivity.mViewPager.setCurrentItem(page);
        waitFor(() -> mActivity.mSectionsPagerAdapter.getFragment(page) != null
                && mActivity.mSectionsPagerAdapter.getFragment(page).getView() != null);
        mView = mActivity.mSectionsPagerAdapter.getFragment(page).getView();
        // A freshly opened page is still loading its first period, so settle() must finish before
        // any text or bar is read.
        settle();
    }

    private void settle() throws Exception {
        // A width above zero means the chart has been laid out; tapBar divides that width into
        // slots.
        waitFor(() -> mView.findViewById(R.id.progressBarChart).getVisibility() == View.INVISIBLE
                && chart().getWidth() > 0);
    }

    private void click(int id) throws Exception {
        mView.findViewById(id).performClick();
        settle();
    }

    private View chart() {
        FrameLayout frame = (FrameLayout) mView.findViewById(R.id.graphBarView);
        // The last child is taken as the chart on top of the frame.
        return frame.getChildAt(frame.getChildCount() - 1);
    }

    private String text(int id) {
        return text(mView, id);
    }

    /** Taps the bar in the slot, out of slots periods, and gives the toast. */
    private String tapBar(int slot, int slots) {
        // The left offset is four times a 14 sp text size, cut to whole pixels, and the right end
        // leaves one more text size; the width between is split into slots + 1 steps, so for a
        // 31-day month slot 3 is tapped at left + 3/32 of it.
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, mActivity.getResources().getDisplayMetrics());
        int left = (int) (textSize * 4);
        View chart = chart();
        ShadowToast.reset();
        tap(chart, left + slot * (chart.getWidth() - left - (int) textSize) / (slots + 1f), chart.getHeight() / 2f);
        // The toasts are reset first, so null here means the tap raised no toast.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void monthBarsSumTheirDaysAndStepNeverPastNow() throws Exception {
        // Page 1 is the month page, which opens on the current month.
        open("1", SolarType.MYPRODUCTION, 1, 1);
        String thisMonth = DateTimeFormat.forPattern("MMMM yyyy").print(new DateTime());
        assertEquals(thisMonth, text(R.id.tvDateTop));
        // Next from the current month leaves the date as it is.
        click(R.id.imageButtonNext);
        assertEquals(thisMonth, text(R.id.tvDateTop));

        click(R.id.imageButtonPrevious);
        assertEquals(DateTimeFormat.forPattern("MMMM yyyy").print(LAST_MONTH), text(R.id.tvDateTop));
        assertEquals("kWh", text(R.id.tvUnit));
        // Sold sums the second figure of last month's readings, 500 + 1000 + 0 Wh = 1.5 kWh;
        // self-use is 6.0 − 1.5 = 4.5 kWh, which is 75 % of production, leaving 25 % sold.
        assertEquals("Production: " + HelperClass.formatNumber(6.0) + " kWh", text(R.id.tvProductionBarChart));
        assertEquals("Sold: " + HelperClass.formatNumber(1.5) + " kWh", text(R.id.tvBoughtSoldText));
        assertEquals("Self-use: " + HelperClass.formatNumber(4.5) + " kWh", text(R.id.tvSelfConsText));
        assertEquals("75 %", text(R.id.tvSelfConsPercent));
        assertEquals("25 %", text(R.id.tvBoughtSoldPercent));
        // One slot per day of last month, 28 to 31.
        int days = LAST_MONTH.dayOfMonth().getMaximumValue();
        // Day 3 holds two readings, 2000 + 3000 Wh = 5.0 kWh.
        assertEquals("Energy " + HelperClass.formatNumber(5.0) + " kWh", tapBar(3, days));
        assertEquals("Energy " + HelperClass.formatNumber(1.0) + " kWh", tapBar(5, days));
        // Day 4 has only the other facility's reading, so this facility's bar is zero.
        assertEquals("Energy " + HelperClass.formatNumber(0.0) + " kWh", tapBar(4, days));

        // Stepping forward from last month returns to the current month and stops there.
        click(R.id.imageButtonNext);
        assertEquals(thisMonth, text(R.id.tvDateTop));
    }

    @Test
    public void quickStepsShowOnlyTheLastPeriodAndAnEmptyOneHasNoShares() throws Exception {
        open("1", SolarType.MYPRODUCTION, 1, 1);
        // Paused requests let the test choose the order in which the two month loads finish.
        PausedExecutorService requests = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(requests);
        // Two quick steps back queue last month's load and then the load for the month before it.
        mView.findViewById(R.id.imageButtonPrevious).performClick();
        mView.findViewById(R.id.imageButtonPrevious).performClick();
        // Last month's answer comes after the step past it: it is not drawn.
        requests.runNext();
        ShadowLooper.idleMainLooper();
        // The progress bar still shows, so last month's answer neither ended the loading nor was
        // drawn for the month now selected.
        assertEquals(View.VISIBLE, mView.findViewById(R.id.progressBarChart).getVisibility());
        requests.runAll();
        settle();
        // Two months back has no readings: production is 0 and both shares read 0 %.
        assertEquals(DateTimeFormat.forPattern("MMMM yyyy").print(LAST_MONTH.minusMonths(1)), text(R.id.tvDateTop));
        assertEquals("Production: " + HelperClass.formatNumber(0) + " kWh", text(R.id.tvProductionBarChart));
        assertEquals("0 %", text(R.id.tvSelfConsPercent));
        assertEquals("0 %", text(R.id.tvBoughtSoldPercent));
        // The split stays even.
        assertEquals(1, ((LinearLayout.LayoutParams) mView.findViewById(R.id.layout_selfCons).getLayoutParams()).weight, 0);
        assertEquals(1, ((LinearLayout.LayoutParams) mView.findViewById(R.id.layout_boughtSold).getLayoutParams()).weight, 0);
    }

    @Test
    public void consumptionAddsBoughtToSelfUse() throws Exception {
        // For the consumption kind, last month's consumption is self-use plus bought, 4.5 + 0.5 =
        // 5.0 kWh, where bought sums the third figures 100 + 0 + 400 Wh.
        open("1", SolarType.MYCONSUMPTION, 1, 1);
        click(R.id.imageButtonPrevious);
        assertEquals("Consumption: " + HelperClass.formatNumber(5.0) + " kWh", text(R.id.tvProductionBarChart));
        assertEquals("Bought: " + HelperClass.formatNumber(0.5) + " kWh", text(R.id.tvBoughtSoldText));
        // Day 5's bar is its 1000 Wh, with nothing sold, plus 400 Wh bought: 1.4 kWh.
        assertEquals("Energy " + HelperClass.formatNumber(1.4) + " kWh", tapBar(5, LAST_MONTH.dayOfMonth().getMaximumValue()));
    }

    @Test
    public void dayYearAndTotalBars() throws Exception {
        // Page 0 is the day page on today; slot 11 of 24 gives today's only reading, 1500 Wh = 1.5
        // kWh.
        open("1", SolarType.MYPRODUCTION, 1, 0);
        assertEquals("Energy " + HelperClass.formatNumber(1.5) + " kWh", tapBar(11, 24));
        // Next from today stays on today.
        click(R.id.imageButtonNext);
        assertEquals(DateTimeFormat.forPattern("EEE dd MMMM").print(new DateTime()), text(R.id.tvDateTop));

        open("1", SolarType.MYPRODUCTION, 1, 2);
        // Two steps back from this year reach the year of the June reading, whose bar is slot 6 of
        // 12 at 7.0 kWh.
        click(R.id.imageButtonPrevious);
        click(R.id.imageButtonPrevious);
        assertEquals(String.valueOf(TWO_YEARS_AGO), text(R.id.tvDateTop));
        assertEquals("Energy " + HelperClass.formatNumber(7.0) + " kWh", tapBar(6, 12));

        open("1", SolarType.MYPRODUCTION, 1, 3);
        // The total page has no periods to step through, so both arrows are hidden.
        assertEquals(View.INVISIBLE, mView.findViewById(R.id.imageButtonPrevious).getVisibility());
        assertEquals(View.INVISIBLE, mView.findViewById(R.id.imageButtonNext).getVisibility());
        // The total sums this facility's readings: 6.0 last month, 7.0 two years ago and 1.5 today
        // make 14.5 kWh.
        assertEquals("Production: " + HelperClass.formatNumber(14.5) + " kWh", text(R.id.tvProductionBarChart));
        // Year slots are counted from 2013: the slot is the year minus 2013, out of this year
        // minus 2013 slots.
        assertEquals("Energy " + HelperClass.formatNumber(7.0) + " kWh", tapBar(TWO_YEARS_AGO - 2013, LocalDate.now().getYear() - 2013));
    }

    @Test
    public void facilityWithoutSoldShowsProduced() throws Exception {
        // Facility "2" has no sold, so its 1800 Wh of day 4 is shown as produced and the sold text
        // is hidden.
        open("2", SolarType.MYPRODUCTION, 0, 1);
        click(R.id.imageButtonPrevious);
        assertEquals("Produced: " + HelperClass.formatNumber(1.8) + " kWh", text(R.id.tvSelfConsText));
        assertEquals(View.INVISIBLE, mView.findViewById(R.id.tvBoughtSoldText).getVisibility());
    }

    @Test
    public void communityEnergyIsInMegawattHours() throws Exception {
        // Without a day tab, the community's page 2 is TOTAL; its slots are counted by year as on
        // a facility's total page, and energy is given in MWh.
        open(null, SolarType.COMMUNITYPRODUCTION, 0, 2);
        assertEquals("MWh", text(R.id.tvUnit));
        assertEquals("Energy " + HelperClass.formatNumber(0.007) + " MWh", tapBar(TWO_YEARS_AGO - 2013, LocalDate.now().getYear() - 2013));
    }
}
