/*
 * Horizontal, determinate progress bar whose track and fill colors come from a Theme. The
 * constructor builds a two-layer drawable with buildDrawable, sets the range to 0 to 100 and
 * installs that drawable. The platform ProgressBar then clips the fill layer according to the
 * current progress. onMeasure keeps the drawable's bounds matched to the bar, and setProgress
 * forces a redraw.
 */
package com.solsalor.ui.progress;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.Gravity;
import android.widget.ProgressBar;

import com.solsalor.theme.Theme;

public class ColorProgressBar extends ProgressBar {

    private final Theme theme;

    public ColorProgressBar(Context context, Theme theme) {
        // Passing the horizontal style attribute makes the base class use the bar style instead of
        // the default circular one.
        super(context, null, android.R.attr.progressBarStyleHorizontal);
        this.theme = theme;

        Drawable progressDrawable = buildDrawable();
        setMax(100);
        setProgressDrawable(progressDrawable);
        setIndeterminate(false);
    }

    private Drawable buildDrawable() {
        int trackColor = theme.getTrackColor();
        int thumbColor = theme.getThumbColor();

        ShapeDrawable track = new ShapeDrawable(new RectShape());
        track.getPaint().setColor(trackColor);
        track.getPaint().setStyle(Paint.Style.FILL);

        ShapeDrawable progress = new ShapeDrawable(new RectShape());
        progress.getPaint().setColor(thumbColor);
        progress.getPaint().setStyle(Paint.Style.FILL);

        Drawable[] layers = {
                track,
                new ClipDrawable(progress, Gravity.START, ClipDrawable.HORIZONTAL),
        };

        LayerDrawable layerDrawable = new LayerDrawable(layers);
        // The platform ProgressBar finds layers by these ids and sets the clip level of the
        // progress layer. With max 100 and progress 40, the fill covers the left 40 percent of the
        // track.
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.progress);

        return layerDrawable;
    }

    @Override
    protected synchronized void onMeasure(int width, int height) {
        super.onMeasure(width, height);

        Drawable drawable = getProgressDrawable();
        if (drawable != null) {
            // Stretches the whole layer drawable over the measured size, so the track and the fill
            // always span the full bar.
            drawable.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
        }
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        invalidate();
    }
}
