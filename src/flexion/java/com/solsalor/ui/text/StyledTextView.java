/*
 * TextView styled from a Theme. The typeface follows the FontWeight, the color is the theme's
 * on-background color, and text is aligned to the text start. The given spannable text is set
 * last, after all the styling.
 */
package com.solsalor.ui.text;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

import com.solsalor.theme.Theme;

public class StyledTextView extends TextView {

    public StyledTextView(Context context, float textSize, FontWeight fontWeight, SpannableStringBuilder ssb, Theme theme) {
        super(context);

        Typeface typeface = selectTypeface(fontWeight, theme);
        setTypeface(typeface);
        setTextSize(textSize);
        setTextAlignment(TEXT_ALIGNMENT_TEXT_START);
        setTextColor(theme.getOnBackgroundColor());

        setText(ssb);
    }

    private Typeface selectTypeface(FontWeight fontWeight, Theme theme) {
        // MEDIUM and any unlisted value fall through to the medium typeface. A null fontWeight
        // throws a NullPointerException in the switch.
        switch (fontWeight) {
            case LIGHT:
                return theme.getLightTypeface();
            case BOLD:
                return theme.getBoldTypeface();
            case MEDIUM:
            default:
                return theme.getMediumTypeface();
        }
    }

}
