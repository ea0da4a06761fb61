/*
 * Builds LinearLayout parameters and spacer views and converts density-independent values to
 * pixels, for code that assembles layouts programmatically. The margin variants first build the
 * plain parameters and then copy a Padding's four sides in as margins.
 */
package com.solsalor.a.c.layout;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.solsalor.text.Padding;

public class LayoutUtils {

    /**
     * Multiplies by the display density and truncates toward zero, so 4 dp at density 2.625 gives
     * 10.5, which is returned as 10.
     */
    public static int dpToPx(int dp, Activity activity) {
        return (int) (dp * activity.getResources().getDisplayMetrics().density);
    }

    public static View createViewWithParams(Context context, LinearLayout.LayoutParams linearLayoutParams) {
        View view = new View(context);
        view.setLayoutParams(linearLayoutParams);
        return view;
    }

    public static LinearLayout.LayoutParams squareLayoutParams(int size) {
        return new LinearLayout.LayoutParams(size, size);
    }

    public static LinearLayout.LayoutParams layoutParams(int width, int height) {
        return new LinearLayout.LayoutParams(width, height);
    }

    public static LinearLayout.LayoutParams weightedLayoutParams(int width, int height, float weight) {
        return new LinearLayout.LayoutParams(width, height, weight);
    }

    public static LinearLayout.LayoutParams weightedLayoutParamsWithMargins(int width, int height, float weight, Padding padding) {
        LinearLayout.LayoutParams layoutParams = LayoutUtils.weightedLayoutParams(width, height, weight);
        // The Padding fields become margins in the left, top, right, bottom order that setMargins
        // expects.
        layoutParams.setMargins(padding.left, padding.top, padding.right, padding.bottom);
        return layoutParams;
    }

    public static LinearLayout.LayoutParams layoutParamsWithMargins(int width, int height, Padding padding) {
        LinearLayout.LayoutParams layoutParams = LayoutUtils.layoutParams(width, height);
        layoutParams.setMargins(padding.left, padding.top, padding.right, padding.bottom);
        return layoutParams;
    }
}
