/*
 * Headline text style: size 22, medium regular weight, zero status bar height, and top padding,
 * line height and bottom padding all equal to the theme's medium spacing.
 */
package com.solsalor.ui.style;

import android.app.Activity;

import com.solsalor.ui.text.FontWeight;

public class HeadlineTextStyle extends TextStyle {

    @Override
    public int getTopPadding() {
        return theme.getThemeContext().getSpacingMedium();
    }

    @Override
    public int getStatusBarHeight(Activity activity) {
        // Zero here, unlike DefaultTextStyle, which derives its value from the activity.
        return 0;
    }

    @Override
    public float getTextSize() {
        return 22;
    }

    @Override
    public FontWeight getRegularWeight() {
        return FontWeight.MEDIUM;
    }

    @Override
    public FontWeight getBoldWeight() {
        return FontWeight.BOLD;
    }

    @Override
    public int getLineHeight() {
        return theme.getThemeContext().getSpacingMedium();
    }

    @Override
    public int getLetterSpacing() {
        // Three times the tiny spacing, so a tiny spacing of 2 gives 6.
        return 3 * theme.getThemeContext().getSpacingTiny();
    }

    @Override
    public int getBottomPadding() {
        return theme.getThemeContext().getSpacingMedium();
    }
}
