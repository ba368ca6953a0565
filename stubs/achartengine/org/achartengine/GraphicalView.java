/*
 * Stand-in for the AChartEngine charting library, which no registry here serves: written from
 * this app's calls, with only the members it uses. See README.md, "stubs/".
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Draws the dataset plainly: bars, or a line for a time chart, in the series' colours, with the
 * x text labels. It takes touches only while the renderer's click is enabled, so that a view under
 * it gets the tap otherwise.
 */
public class GraphicalView extends View {
    private final XYMultipleSeriesDataset mDataset;
    private final XYMultipleSeriesRenderer mRenderer;
    /** The time chart's label format; null for a bar chart. */
    private final String mTimeFormat;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mTouchX = Float.NaN;
    private float mTouchY;

    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String timeFormat) {
        super(context);
        mDataset = dataset;
        mRenderer = renderer;
        mTimeFormat = timeFormat;
    }

    /**
     * The first series' point nearest the last touch along x; null before any touch or without
     * points.
     */
    public SeriesSelection getCurrentSeriesAndPoint() {
        if (Float.isNaN(mTouchX) || mDataset.getSeriesCount() == 0 || mDataset.getSeriesAt(0).getItemCount() == 0)
            return null;
        XYSeries series = mDataset.getSeriesAt(0);
        double x = toRealPoint(0)[0];
        int nearest = 0;
        for (int i = 1; i < series.getItemCount(); i++) {
            if (Math.abs(series.getX(i) - x) < Math.abs(series.getX(nearest) - x))
                nearest = i;
        }
        return new SeriesSelection(series.getY(nearest));
    }

    /**
     * The chart's x and y at the last touch.
     */
    public double[] toRealPoint(int scale) {
        double[] range = range();
        int[] m = mRenderer.getMargins();
        return new double[]{
                range[0] + (mTouchX - m[1]) / (getWidth() - m[1] - m[3]) * (range[1] - range[0]),
                range[2] + (getHeight() - m[2] - mTouchY) / (getHeight() - m[0] - m[2]) * (range[3] - range[2])};
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mRenderer.isClickEnabled())
            return false;
        mTouchX = event.getX();
        mTouchY = event.getY();
        return super.onTouchEvent(event);
    }

    /**
     * @return min x, max x, min y and max y over every series
     */
    private double[] range() {
        double[] r = {Double.MAX_VALUE, -Double.MAX_VALUE, mRenderer.getYAxisMin(), mRenderer.getYAxisMin() + 1};
        for (int s = 0; s < mDataset.getSeriesCount(); s++) {
            XYSeries series = mDataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                r[0] = Math.min(r[0], series.getX(i));
                r[1] = Math.max(r[1], series.getX(i));
                r[3] = Math.max(r[3], series.getY(i));
            }
        }
        if (r[1] <= r[0])
            r[1] = r[0] + 1;
        return r;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mRenderer.isApplyBackgroundColor())
            canvas.drawColor(mRenderer.getBackgroundColor());
        if (mDataset.getSeriesCount() == 0 || mDataset.getSeriesAt(0).getItemCount() == 0)
            return;
        double[] r = range();
        int[] m = mRenderer.getMargins();
        float width = getWidth() - m[1] - m[3];
        float height = getHeight() - m[0] - m[2];
        float xScale = (float) (width / (r[1] - r[0]));
        float yScale = (float) (height / (r[3] - r[2]));
        float bottom = getHeight() - m[2];
        float half = (float) (xScale * (1 - mRenderer.getBarSpacing()) / 2);
        XYSeries first = mDataset.getSeriesAt(0);
        for (int s = 0; s < mDataset.getSeriesCount(); s++) {
            XYSeries series = mDataset.getSeriesAt(s);
            mPaint.setColor(mRenderer.getSeriesRendererAt(s).getColor());
            mPaint.setStrokeWidth(mRenderer.getSeriesRendererAt(s).getLineWidth());
            float lastX = 0, lastY = 0;
            for (int i = 0; i < series.getItemCount(); i++) {
                float x = m[1] + (float) (series.getX(i) - r[0]) * xScale;
                float y = bottom - (float) (series.getY(i) - r[2]) * yScale;
                if (mTimeFormat != null) {
                    if (i > 0)
                        canvas.drawLine(lastX, lastY, x, y, mPaint);
                } else {
                    // A later series covers the top of the first one's bar, by its own height.
                    float top = s == 0 ? y : bottom - (float) (first.getY(i) - r[2]) * yScale;
                    float base = s == 0 ? bottom : top + (bottom - y);
                    canvas.drawRect(x - half, top, x + half, base, mPaint);
                }
                lastX = x;
                lastY = y;
            }
        }
        mPaint.setColor(mRenderer.getXLabelsColor());
        mPaint.setTextSize(mRenderer.getLabelsTextSize());
        mPaint.setTypeface(mRenderer.getTextTypeface());
        mPaint.setTextAlign(mRenderer.getXLabelsAngle() == 0 ? Paint.Align.CENTER : Paint.Align.RIGHT);
        float labelY = bottom + mRenderer.getLabelsTextSize();
        for (Map.Entry<Double, String> label : mRenderer.getXTextLabels().entrySet()) {
            float x = m[1] + (float) (label.getKey() - r[0]) * xScale;
            canvas.save();
            canvas.rotate(mRenderer.getXLabelsAngle(), x, labelY);
            canvas.drawText(label.getValue(), x, labelY, mPaint);
            canvas.restore();
        }
        if (mTimeFormat != null) {
            SimpleDateFormat format = new SimpleDateFormat(mTimeFormat);
            canvas.drawText(format.format(new Date((long) r[0])), m[1], labelY, mPaint);
            canvas.drawText(format.format(new Date((long) r[1])), m[1] + width, labelY, mPaint);
        }
    }
}
