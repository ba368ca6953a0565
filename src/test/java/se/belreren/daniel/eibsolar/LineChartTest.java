/*
 * Checks the day curve in LineChartActivity: which day it shows, the power at its first point, and
 * that stepping forward stops at today. data() sets known readings for today and yesterday.
 * tapFirstPoint() waits for the chart to be drawn, taps its left edge and returns the toast. The
 * last step pauses requests to check that an answer for a day no longer selected is not drawn.
 */
package se.belreren.daniel.eibsolar;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import org.achartengine.GraphicalView;

/**
 * The day curve, opened with a facility index as the dashboard does.
 */
public class LineChartTest extends AppTest {

    @Override
    protected List<String> data() {
        List<String> data = super.data();
        // Drops the base rpi-1 lines of that form, so today's and yesterday's earliest points are
        // the readings added here.
        data.removeIf(line -> line.startsWith("reading rpi-1 -"));
        data.add("reading rpi-1 " + LocalDate.now() + "T08 1200 0 0");
        data.add("reading rpi-1 " + LocalDate.now() + "T09 2500 0 0");
        // Yesterday's one reading: 700 W at 06.
        data.add("reading rpi-1 " + LocalDate.now().minusDays(1) + "T06 700 0 0");
        return data;
    }

    /** Waits for the chart of the day shown, taps its left edge and gives the toast. */
    static String tapFirstPoint(final LineChartActivity activity, String day) throws Exception {
        final FrameLayout frame = (FrameLayout) activity.findViewById(R.id.graphLineView);
        // The last child must be a GraphicalView of nonzero width with the progress hidden, so the
        // tap lands on a drawn chart of the loaded day.
        waitFor(() -> frame.getChildAt(frame.getChildCount() - 1) instanceof GraphicalView
                && frame.getChildAt(frame.getChildCount() - 1).getWidth() > 0
                && activity.findViewById(R.id.progressLineChart).getVisibility() == View.INVISIBLE);
        assertEquals(day, text(activity, R.id.tvDateTop));
        // The left edge is four times 14 sp, cut to whole pixels; the chart picks the point
        // nearest the tap along x, here the day's earliest reading.
        float left = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                RuntimeEnvironment.getApplication().getResources().getDisplayMetrics()) * 4);
        View chart = frame.getChildAt(frame.getChildCount() - 1);
        ShadowToast.reset();
        tap(chart, left, chart.getHeight() / 2f);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void showsOneDayAndStepsNeverPastToday() throws Exception {
        signIn("anna", "sunshine");
        LineChartActivity activity = Robolectric.buildActivity(LineChartActivity.class,
                new Intent().putExtra("facilityIndex", "1")).setup().get();
        String today = DateTimeFormat.forPattern("EEE dd MMMM").print(new DateTime());
        // Today's earliest reading is 1200 W at 08, before the 2500 W at 09.
        assertEquals("Power 1200 W", tapFirstPoint(activity, today));

        // Next from today stays on today.
        activity.findViewById(R.id.imageButtonNext).performClick();
        assertEquals("Power 1200 W", tapFirstPoint(activity, today));

        activity.findViewById(R.id.imageButtonPrevious).performClick();
        String yesterday = DateTimeFormat.forPattern("EEE dd MMMM").print(new DateTime().minusDays(1));
        assertEquals("Power 700 W", tapFirstPoint(activity, yesterday));

        // Today's answer comes after the step back: it is not drawn.
        PausedExecutorService requests = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(requests);
        // Next queues today's load and previous then queues yesterday's; only the first runs
        // before the check.
        activity.findViewById(R.id.imageButtonNext).performClick();
        activity.findViewById(R.id.imageButtonPrevious).performClick();
        requests.runNext();
        ShadowLooper.idleMainLooper();
        // The progress bar still shows: today's answer did not end yesterday's load.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressLineChart).getVisibility());
        requests.runAll();
        assertEquals("Power 700 W", tapFirstPoint(activity, yesterday));
    }
}
