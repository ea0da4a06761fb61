/*
 * Base for text styles: subclasses supply sizes, weights, paddings and spacing, while the theme
 * given by setTheme feeds the shared getters and any subclass values that read it.
 */
package com.solsalor.ui.style;

import android.app.Activity;

import com.solsalor.ui.text.FontWeight;
import com.solsalor.theme.Theme;

/**
 * This class will give all the needed values that define a given text style
 */
public abstract class TextStyle {


    /**
     * Null until setTheme is called; every getter that reads it throws NullPointerException before
     * then.
     */
    protected Theme theme;

    public void setTheme(Theme theme) {
        this.theme = theme;
    }

    abstract public float getTextSize();
    abstract public FontWeight getRegularWeight();
    abstract public FontWeight getBoldWeight();
    abstract public int getTopPadding();
    abstract public int getBottomPadding();
    abstract public int getStatusBarHeight(Activity activity);
    abstract public int getLineHeight();
    abstract public int getLetterSpacing();

    public int getButtonVerticalPadding() {
        return theme.getThemeContext().getSpacingSmall();
    }

    public int getBackgroundColor() {
        return theme.getBackgroundColor();
    }
}
