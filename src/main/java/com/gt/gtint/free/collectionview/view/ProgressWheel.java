/*
 * Draws a rim circle and a bar arc centred in the padded area. Until setProgress or
 * setImmediateProgress is first called, the bar is a quarter arc redrawn every frame at an angle
 * taken from the clock. After that the wheel stays determinate, and the bar sweeps 360 times the
 * progress from the top. setProgress animates from the current fraction with a ValueAnimator and
 * cancels any earlier animation, so only one animation writes the field.
 */
package com.gt.gtint.free.collectionview.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A circular progress ring: it spins while indeterminate, and draws an arc for the fraction done
 * once a progress value (0 to 1) has been given.
 */
public class ProgressWheel extends View {

    /**
     * Length of one full turn of the indeterminate arc.
     */
    private static final long SPIN_PERIOD_MS = 1000L;
    /**
     * Every setProgress animation lasts this long, whatever the distance.
     */
    private static final long PROGRESS_ANIMATION_MS = 300L;

    private final Paint _barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint _rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF _bounds = new RectF();
    /**
     * 3 dp in pixels, shared by both strokes and by the inset.
     */
    private final float _barWidth;

    /**
     * Nothing in this class sets it back to false once it is true.
     */
    private boolean _isDeterminate = false;
    private float _progress = 0f;
    /**
     * The running progress animation, or null after setImmediateProgress.
     */
    private ValueAnimator _progressAnimator = null;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        _barWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                context.getResources().getDisplayMetrics());
        _barPaint.setStyle(Paint.Style.STROKE);
        _barPaint.setStrokeWidth(_barWidth);
        _barPaint.setStrokeCap(Paint.Cap.ROUND);
        _barPaint.setColor(0xFFFFFFFF);
        _rimPaint.setStyle(Paint.Style.STROKE);
        _rimPaint.setStrokeWidth(_barWidth);
        _rimPaint.setColor(0x44FFFFFF);
    }

    public boolean isDeterminate() {
        return _isDeterminate;
    }

    /**
     * Animates the ring to the given fraction (0 to 1) and makes the wheel determinate.
     */
    public void setProgress(float progress) {
        // Values outside 0 to 1 are clamped, e.g. 1.5 animates to 1.
        final float target = clamp(progress);
        _isDeterminate = true;
        if (_progressAnimator != null) {
            _progressAnimator.cancel();
        }
        // Starts from the current value, which may be partway through an earlier animation, so a
        // new target continues on instead of jumping.
        _progressAnimator = ValueAnimator.ofFloat(_progress, target);
        _progressAnimator.setDuration(PROGRESS_ANIMATION_MS);
        _progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                _progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        _progressAnimator.start();
    }

    /**
     * Sets the fraction (0 to 1) without animating and makes the wheel determinate.
     */
    public void setImmediateProgress(float progress) {
        if (_progressAnimator != null) {
            _progressAnimator.cancel();
            _progressAnimator = null;
        }
        _isDeterminate = true;
        _progress = clamp(progress);
        invalidate();
    }

    public void setBarColor(int color) {
        _barPaint.setColor(color);
        invalidate();
    }

    public void setRimColor(int color) {
        _rimPaint.setColor(color);
        invalidate();
    }

    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final float inset = _barWidth / 2f;
        // The ring fits the smaller padded side; e.g. on a 100x60 view with no padding it is a 60
        // px circle whose left edge is at 20.
        final float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // Nothing is drawn when the padding leaves no room.
        if (size <= 0) {
            return;
        }
        final float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        final float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        // Inset by half the stroke so the stroke stays inside the square.
        _bounds.set(left + inset, top + inset, left + size - inset, top + size - inset);

        // The full rim is drawn under the bar in both modes.
        canvas.drawArc(_bounds, 0, 360, false, _rimPaint);
        if (_isDeterminate) {
            canvas.drawArc(_bounds, -90, 360 * _progress, false, _barPaint);
        } else {
            // One full turn per period; a quarter-ring arc spins around the rim.
            final float angle = (System.currentTimeMillis() % SPIN_PERIOD_MS) * 360f / SPIN_PERIOD_MS;
            // E.g. 250 ms into a period the angle is 90, so the arc starts at three o'clock and
            // sweeps to six o'clock.
            canvas.drawArc(_bounds, angle - 90, 90, false, _barPaint);
            // Frames are scheduled only while the view is VISIBLE; a hidden wheel stops spinning
            // until something else invalidates it.
            if (getVisibility() == VISIBLE) {
                postInvalidateOnAnimation();
            }
        }
    }
}
