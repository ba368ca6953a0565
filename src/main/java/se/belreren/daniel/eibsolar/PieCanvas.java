/*
 * Draws a pie in the largest square centred in the view: a full circle in pie_background, then
 * over it a slice in accent that starts at the top and sweeps clockwise by 360 times the share
 * from updatePercentage. Each update invalidates the view so onDraw runs again with the new share.
 */
package se.belreren.daniel.eibsolar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

/**
 * Pie of the power now as a share of the best reading: a filled slice over a plain circle.
 */
public class PieCanvas extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private float mPercentage;

    public PieCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param percentage share from 0 to 1
     */
    public void updatePercentage(float percentage) {
        mPercentage = percentage;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // A 300 by 200 view gives size 200 and an oval from 50,0 to 250,200.
        mOval.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
        mPaint.setColor(ContextCompat.getColor(getContext(), R.color.pie_background));
        canvas.drawOval(mOval, mPaint);
        mPaint.setColor(ContextCompat.getColor(getContext(), R.color.accent));
        // -90 degrees is the top; a share of 0.25 sweeps 90 degrees to the right-hand side.
        canvas.drawArc(mOval, -90, 360 * mPercentage, true, mPaint);
    }
}
