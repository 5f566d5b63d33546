/*
 * Draws a progress gauge. setProgress clamps the value and calls invalidate, and each onDraw works
 * out the geometry again from the current size and padding, then draws the grey track, the
 * coloured arc over it and the number. The three paints and the arc rectangle are reused between
 * draws; each draw changes only the stroke width and the text size.
 */
package com.security.supervpn.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.security.supervpn.R;

/**
 * A 270 degree arc, open at the bottom, filled in colour over a grey track in proportion to the
 * progress (0..100), with the progress number in the middle. Sizes follow the view's bounds.
 */
public class ArcProgress extends View {
    /**
     * Canvas angles run clockwise from 3 o'clock, so the arc starts at 135 (lower left), sweeps
     * 270 and ends at 45 (lower right), which leaves the bottom quarter open.
     */
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;
    private static final int MAX_PROGRESS = 100;

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private int progress = 0;

    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        int progressColor = ContextCompat.getColor(context, R.color.secondary);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeCap(Paint.Cap.ROUND);
        backgroundPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(progressColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(progressColor);
    }

    /**
     * Values outside 0..100 are clamped.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX_PROGRESS, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(width, height);
        float strokeWidth = size / 12f;
        float centerX = getPaddingLeft() + width / 2f;
        float centerY = getPaddingTop() + height / 2f;
        // The stroke is centred on the path, so taking the stroke width off the size keeps its
        // outer half inside the square; for example, 240x200 content gives size 200, stroke about
        // 16.7 and radius about 91.7.
        float radius = (size - strokeWidth) / 2f;
        arcBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

        backgroundPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeWidth(strokeWidth);
        canvas.drawArc(arcBounds, START_ANGLE, SWEEP_ANGLE, false, backgroundPaint);
        if (progress > 0) {
            // The float constant makes this a float division; for example, progress 40 gives 270 *
            // 40 / 100 = 108 degrees.
            canvas.drawArc(arcBounds, START_ANGLE, SWEEP_ANGLE * progress / MAX_PROGRESS, false, progressPaint);
        }

        // The text's vertical middle sits on the centre of the arc.
        textPaint.setTextSize(size / 4f);
        // ascent is negative, so (descent + ascent) / 2 is the distance from the baseline to the
        // text's middle; subtracting it lowers the baseline until that middle sits on centerY.
        float textY = centerY - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(String.valueOf(progress), centerX, textY, textPaint);
    }
}
