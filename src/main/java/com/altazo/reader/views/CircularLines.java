/*
 * Draws a counter as a grey ring, with an accent arc for value out of maximumValue and the number
 * centred inside. setInitialValue and setMaximumValue only redraw, while addMinus also reports the
 * new value to the listener. onDraw recomputes all geometry from the current size and padding.
 */
package com.altazo.reader.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.altazo.reader.R;

/**
 * A counter drawn as a ring: the arc shows value of maximum and the number is in the middle.
 * addMinus() counts one up (up to the maximum) and reports the value to the listener.
 */
public class CircularLines extends View {

    public interface OnSetNumberCircularLinesListener {
        void onSetNumberCircularLines(String value);
    }

    private OnSetNumberCircularLinesListener listener;
    private int maximumValue;
    private int value;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public CircularLines(Context context) {
        super(context);
        init(context);
    }

    public CircularLines(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(Color.LTGRAY);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(arcPaint.getColor());
    }

    public void setListener(OnSetNumberCircularLinesListener listener) {
        this.listener = listener;
    }

    public void setMaximumValue(int maximumValue) {
        this.maximumValue = maximumValue;
        invalidate();
    }

    /**
     * Sets the shown value without calling the listener.
     */
    public void setInitialValue(int value) {
        // Not clamped to maximumValue: the arc caps at a full circle, but the text shows the value
        // as given.
        this.value = value;
        invalidate();
    }

    /**
     * Example with maximum 33: value 32 becomes 33 and "33" is reported; at 33 it stays 33 yet
     * still redraws and reports "33".
     */
    public void addMinus() {
        if (value < maximumValue)
            value++;
        invalidate();
        if (listener != null)
            listener.onSetNumberCircularLines(String.valueOf(value));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Side of the largest square inside the padding; before layout this is zero or less and
        // nothing is drawn.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0)
            return;
        float stroke = size / 12f;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // Subtracting the stroke keeps its outer half inside the square: size 240 gives stroke 20
        // and radius 110, so the outer edge sits 120 from the centre.
        float radius = (size - stroke) / 2f;
        trackPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeWidth(stroke);
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawOval(oval, trackPaint);
        // Skipped when maximumValue is 0 so it is never a divisor. The arc starts at 12 o'clock,
        // so 11 of 33 sweeps 120 degrees clockwise.
        if (maximumValue > 0)
            canvas.drawArc(oval, -90, 360f * Math.min(value, maximumValue) / maximumValue, false, arcPaint);
        textPaint.setTextSize(size / 3f);
        // ascent is negative, so shifting the baseline by half of -(descent + ascent) centres the
        // glyphs vertically on cy.
        canvas.drawText(String.valueOf(value), cx, cy - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
    }
}
