/*
 * Body text style: size 14, light regular weight, no top or bottom padding, and spacing derived
 * from the theme given through setTheme.
 */
package com.solsalor.ui.style;

import android.app.Activity;

import com.solsalor.a.c.layout.LayoutUtils;
import com.solsalor.ui.text.FontWeight;

public class DefaultTextStyle extends TextStyle {
    @Override
    public int getTopPadding() {
        return 0;
    }

    @Override
    public int getStatusBarHeight(Activity activity) {
        // Converts the constant 28 through LayoutUtils.dpToPx for this activity.
        return LayoutUtils.dpToPx(28, activity);
    }

    @Override
    public float getTextSize() {
        return 14;
    }

    @Override
    public FontWeight getRegularWeight() {
        return FontWeight.LIGHT;
    }

    @Override
    public FontWeight getBoldWeight() {
        return FontWeight.BOLD;
    }

    @Override
    public int getLineHeight() {
        // Mean of small and medium spacing, truncated: 8 and 13 give 10.5, then 10.
        return (int) ((theme.getThemeContext().getSpacingSmall() + theme.getThemeContext().getSpacingMedium()) / 2.0F);
    }

    @Override
    public int getLetterSpacing() {
        return theme.getThemeContext().getDefaultLetterSpacing();
    }

    @Override
    public int getBottomPadding() {
        return 0;
    }
}
