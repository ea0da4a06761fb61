/*
 * ScrollView with a themed vertical scrollbar that can fade out. From Android Q on, it styles the
 * platform scrollbar drawables. On older versions it disables the platform bar and paints its own
 * track and thumb in dispatchDraw. The first draw schedules the initial hide once. With autoHide
 * set, each scroll shows the custom thumb again and reposts HideScrollbarTask, which calls
 * setScrollbarVisible(false) after 1.5 seconds without scrolling.
 */
package com.solsalor.ui.scroll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.ScrollView;

import com.solsalor.theme.Theme;

public class FadingScrollView extends ScrollView {

    private static final float scrollbarWidth = 20f;
    private static final int hideDelayMs = 1500;
    private static final int showDelayMs = 500;

    private final RectF thumbRect = new RectF();
    private final Paint thumbPaint;
    private final Paint trackPaint;
    private final boolean autoHide;
    private Runnable hideTask;
    private boolean useCustomIndicator;
    private boolean needsHideSchedule;
    private boolean thumbVisible;
    private Handler handler;

    public FadingScrollView(Context context, Theme theme, boolean alwaysVisible) {
        super(context);

        this.useCustomIndicator = false;
        this.autoHide = !alwaysVisible;
        this.handler = new Handler(Looper.getMainLooper());
        this.needsHideSchedule = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ShapeDrawable thumb = new ShapeDrawable(new RectShape());
            thumb.getPaint().setColor(theme.getThumbColor());
            thumb.setIntrinsicWidth((int) scrollbarWidth);

            ShapeDrawable track = new ShapeDrawable(new RectShape());
            track.getPaint().setColor(theme.getTrackColor());
            track.getPaint().setAlpha(75);
            track.setIntrinsicWidth((int) scrollbarWidth);

            setVerticalScrollbarThumbDrawable(thumb);
            setVerticalScrollbarTrackDrawable(track);
            // Fading stays off so the bar is visible from the start. flashScrollbar turns fading
            // on later, and only when autoHide is set.
            setScrollbarFadingEnabled(false);

            // Both final paints must be assigned on every path; this branch never uses them.
            thumbPaint = null;
            trackPaint = null;
        } else {
            // Older platforms cannot style the scrollbar, so it is drawn in dispatchDraw.
            this.useCustomIndicator = true;
            this.thumbVisible = true;
            this.hideTask = new HideScrollbarTask(this);

            thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            thumbPaint.setColor(theme.getThumbColor());
            thumbPaint.setStyle(Paint.Style.FILL);

            trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            trackPaint.setColor(theme.getTrackColor());
            trackPaint.setAlpha(75);
            trackPaint.setStyle(Paint.Style.FILL);

            setVerticalScrollBarEnabled(false);
        }

        setFillViewport(true);
    }

    private void flashScrollbar() {
        // After fading is enabled, scrolling one pixel down and back wakes the scrollbars so the
        // platform then fades them. The scroll position ends where it began.
        setScrollbarFadingEnabled(true);
        scrollBy(0, 1);
        scrollBy(0, -1);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // Runs on the first draw only, because the flag is cleared before scheduling. With
        // alwaysVisible set, nothing is scheduled.
        if (needsHideSchedule) {
            needsHideSchedule = false;
            if (autoHide) {
                if (useCustomIndicator) {
                    handler.postDelayed(hideTask, hideDelayMs);
                } else {
                    handler.postDelayed(this::flashScrollbar, showDelayMs);
                }
            }
        }

        if (useCustomIndicator && getChildCount() > 0 && thumbVisible) {
            int childHeight = getChildAt(0).getHeight();

            int height = getHeight();
            if (height >= childHeight) {
                // When the child fits there is nothing to scroll. Returning here also keeps the
                // divisor childHeight - height from being zero or negative.
                return;
            }

            int scrollY = getScrollY();

            float scrollProgress = (float)scrollY / (childHeight - height);

            float thumbHeight = ((float) height / childHeight) * height;
            // The canvas is in content coordinates, so adding scrollY moves the thumb into the
            // visible area. Example: height 500, child 2000 and scrollY 750 give progress 0.5, a
            // thumb 125 tall, and thumbY 750 + 0.5 × 375 = 937.5.
            float thumbY = scrollY + scrollProgress * (height - thumbHeight);

            thumbY = Math.max(thumbY, 0f);
            thumbHeight = Math.min(thumbHeight, height);

            // The track runs along the right edge across the visible viewport, from scrollY to
            // scrollY + height.
            thumbRect.set(getWidth() - scrollbarWidth, scrollY, getWidth(), getHeight() + scrollY);
            canvas.drawRect(thumbRect, trackPaint);

            thumbRect.set(getWidth() - scrollbarWidth, (int)thumbY, getWidth(), (int)(thumbY + thumbHeight));
            canvas.drawRect(thumbRect, thumbPaint);
        }
    }

    @Override
    protected void onScrollChanged(int dx, int dy, int oldDx, int oldDy) {
        super.onScrollChanged(dx, dy, oldDx, oldDy);

        if (useCustomIndicator && autoHide) {
            // Removing the pending hide first leaves only the latest scroll's timer, so the thumb
            // hides 1.5 seconds after scrolling stops.
            handler.removeCallbacks(hideTask);
            setScrollbarVisible(true);
            handler.postDelayed(hideTask, hideDelayMs);
        }
    }

    /**
     * invalidate makes dispatchDraw run again so the change shows. HideScrollbarTask also calls
     * this method.
     */
    public void setScrollbarVisible(boolean b) {
        thumbVisible = b;
        invalidate();
    }
}
