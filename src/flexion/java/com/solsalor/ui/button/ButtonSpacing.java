/*
 * Turns fixed spacing steps of 4, 8, 16, 24 and 32 into pixels, multiplying by display density and
 * by a factor that grows with the device's longer screen side.
 */
package com.solsalor.ui.button;

import android.content.Context;
import android.util.DisplayMetrics;

public class ButtonSpacing {
    private final DisplayMetrics displayMetrics;

    public ButtonSpacing(Context context) {
        this.displayMetrics = context.getResources().getDisplayMetrics();
    }

    private int scaleToDensity(int val) {
        // Example: a 2400 px long side at 400 ydpi gives 6 in and a factor of about 0.923; at
        // density 2.5, 16 becomes (int) 36.9 = 36.
        return (int) (val * getScaleFactor() * this.displayMetrics.density);
    }

    private float getScaleFactor() {
        // longer screen side in inches, relative to 6.5 inches
        float diagonal = (float) Math.max(this.displayMetrics.widthPixels, this.displayMetrics.heightPixels);

        float value = diagonal / (float) this.displayMetrics.ydpi / 6.5f;
        return value;
    }

    public int getSpacingTiny() {
        return scaleToDensity(4);
    }

    public int getSpacingSmall() {
        return scaleToDensity(8);
    }

    public int getSpacingMedium() {
        return scaleToDensity(16);
    }

    public int getSpacingLarge() {
        return scaleToDensity(24);
    }

    public int getSpacingXLarge() {
        return scaleToDensity(32);
    }

    public int getDefaultLetterSpacing() {
        return 0;
    }
}
