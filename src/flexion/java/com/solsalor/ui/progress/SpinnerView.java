/*
 * Indeterminate ProgressBar sized from the screen. Its diameter is 42 percent of the smaller
 * display side, and it shows a SpinnerDrawable whose stroke is 4.2 percent of that diameter.
 */
package com.solsalor.ui.progress;

import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.ProgressBar;

public class SpinnerView extends ProgressBar {
    private int diameter;

    public SpinnerView(Context context, int primaryColor, int secondaryColor) {
        super(context);
        measureDiameter(context);
        setIndeterminate(true);
        // measureDiameter must run first because the stroke width reads diameter. secondaryColor
        // becomes the arc and primaryColor the track. Example: a 1080 by 1920 display gives a
        // diameter of 453 and a stroke of 19.
        setIndeterminateDrawable(new SpinnerDrawable(secondaryColor, primaryColor, (int)(0.042f * diameter)));
    }

    private void measureDiameter(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int minDimension = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        this.diameter = (int)(minDimension * 0.42f);
    }

    public int getDiameter() {
        return diameter;
    }
}
