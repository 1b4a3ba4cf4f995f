/*
 * Shows an image fitted and centred in the view, and lets two fingers zoom it between 1x and 4x of
 * that fit while one finger drags it. The matrix holds the whole transform and scale holds the
 * zoom relative to the fit. fitImage resets both whenever the view size or the drawable changes.
 * Each zoom or drag step then runs keepInside before the matrix is applied, so the image ends
 * every step within the view's limits.
 */
package com.altazo.reader.classes;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that fits its image, zooms it with two fingers (1x to 4x) and pans it with one.
 */
public class TouchImageView extends AppCompatImageView {
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;

    private Matrix matrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    private PointF last = new PointF();
    /**
     * Zoom relative to the fitted size, so 1 is the fit and 4 is four times it; the matrix's own
     * scale is the fit factor times this value.
     */
    private float scale = 1f;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // The new zoom is clamped before use and the factor is recomputed from it, so the
                // matrix and scale stay in step: at 3.5 with a gesture factor of 1.5, 5.25 clamps
                // to 4 and the applied factor becomes 4 / 3.5 ≈ 1.143.
                float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
                factor = newScale / scale;
                scale = newScale;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepInside();
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    /**
     * Scales the image to fit the view and centres it, at zoom 1.
     */
    private void fitImage() {
        Drawable d = getDrawable();
        // matrix is still null if this runs from the superclass constructor, since field
        // initializers run after it; a zero view size or an image with no intrinsic size is also
        // skipped.
        if (d == null || matrix == null || getWidth() == 0 || getHeight() == 0
                || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0)
            return;
        // The smaller ratio makes the whole image fit: in a 1000x500 view a 2000x2000 image gets
        // min(0.5, 0.25) = 0.25 and becomes 500x500, then it is shifted by (250, 0) to centre it.
        float fit = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
        matrix.reset();
        matrix.postScale(fit, fit);
        matrix.postTranslate((getWidth() - fit * d.getIntrinsicWidth()) / 2f, (getHeight() - fit * d.getIntrinsicHeight()) / 2f);
        scale = 1f;
        setImageMatrix(matrix);
    }

    /**
     * Moves the image back so it covers the view where it is larger than the view, and stays
     * centred where it is smaller.
     */
    private void keepInside() {
        Drawable d = getDrawable();
        if (d == null)
            return;
        float[] v = new float[9];
        matrix.getValues(v);
        // The drawn size comes from the current matrix scale, so it already includes the fit
        // factor and the zoom.
        float width = d.getIntrinsicWidth() * v[Matrix.MSCALE_X];
        float height = d.getIntrinsicHeight() * v[Matrix.MSCALE_Y];
        matrix.postTranslate(fix(v[Matrix.MTRANS_X], getWidth(), width), fix(v[Matrix.MTRANS_Y], getHeight(), height));
    }

    /**
     * Returns the extra shift for one axis. In a 1000 view, content 1500 at -600 gets +100 so its
     * right edge meets the view's edge; content 1500 at +100 gets -100; content 500 is moved to
     * 250.
     */
    private float fix(float trans, float viewSize, float contentSize) {
        if (contentSize <= viewSize)
            return (viewSize - contentSize) / 2f - trans;
        if (trans > 0)
            return -trans;
        if (trans < viewSize - contentSize)
            return viewSize - contentSize - trans;
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so isInProgress below already reflects this one.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging only happens with one finger and no pinch, so the zoom gesture does not
                // also pan the image.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    keepInside();
                    setImageMatrix(matrix);
                }
                // last is updated even when no drag happened, so the first move after a pinch does
                // not jump.
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Panning goes on from the finger that stays down.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                last.set(event.getX(index), event.getY(index));
                break;
        }
        // Returning true keeps the later events of the gesture coming to this view.
        return true;
    }
}
