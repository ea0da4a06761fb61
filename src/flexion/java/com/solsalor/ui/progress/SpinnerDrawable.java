/*
 * Draws an indeterminate spinner: a faint full circle as the track, with a quarter-circle arc that
 * moves around it. A ValueAnimator started in the constructor loops a value from 0 to 1 every
 * second and stores it in progress. draw turns that value into the arc's start angle. setVisible
 * cancels the animator when the drawable is hidden and starts it again when it is shown.
 */
package com.solsalor.ui.progress;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

public final class SpinnerDrawable extends Drawable {

    private final Paint strokePaint;
    private final Paint trackPaint;
    private final ValueAnimator animator;
    private float progress;

    public SpinnerDrawable(int strokeColor, int trackColor, int strokeWidth) {
        this.strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.progress = 0f;

        strokePaint.setColor(strokeColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        // The arc is drawn at partial opacity (200 of 255) and the track fainter (100). A later
        // setAlpha call overrides both with one value.
        strokePaint.setAlpha(200);

        trackPaint.setColor(trackColor);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setAlpha(100);

        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.addUpdateListener(this::onAnimationUpdate);
        // The animator starts at once, so the value advances even before the drawable is shown.
        animator.start();
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        boolean changed = super.setVisible(visible, restart);
        if (!visible) {
            // Cancelling clears isStarted, so the next visible call restarts the loop from 0.
            animator.cancel();
        } else if (!animator.isStarted()) {
            animator.start();
        }
        return changed;
    }

    private void onAnimationUpdate(ValueAnimator valueAnimator) {
        progress = (float)valueAnimator.getAnimatedValue();
    }

    @Override
    public final void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float centerX = bounds.centerX();
        float centerY = bounds.centerY();
        // The radius is 70 percent of the smaller center coordinate. For bounds 0,0 to 200,100 the
        // center is (100,50) and the radius is 35.
        float radius = Math.min(centerX, centerY) * 0.7f;
        // A progress of 0.25 gives a start angle of 90 degrees, so the 90-degree arc covers 90 to
        // 180.
        float startAngle = 360f * progress;
        float sweepAngle = 90f;

        canvas.drawCircle(centerX, centerY, radius, trackPaint);

        RectF rect = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        canvas.drawArc(rect, startAngle, sweepAngle, false, strokePaint);
    }

    @Override
    public final void setAlpha(int alpha) {
        strokePaint.setAlpha(alpha);
        trackPaint.setAlpha(alpha);
    }

    @Override
    public final void setColorFilter(ColorFilter cf) {
        strokePaint.setColorFilter(cf);
        trackPaint.setColorFilter(cf);
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
