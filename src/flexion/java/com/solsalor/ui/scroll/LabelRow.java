/*
 * Scrollable label: a FadingScrollView with autoHide on (alwaysVisible false) holding one
 * LinkifiedTextView. The text view fills the width and grows with its text. It is built through
 * ButtonBuilder as a primary item with style 0, and getTextView exposes it so callers can change
 * it after construction.
 */
package com.solsalor.ui.scroll;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solsalor.ui.dialog.ButtonBuilder;
import com.solsalor.ui.layout.Insets;
import com.solsalor.ui.text.LinkifiedTextView;
import com.solsalor.theme.Theme;

public class LabelRow extends FadingScrollView {

    private final LinkifiedTextView textView;

    public LabelRow(Context context, Theme theme, String text, Insets colorScheme, LinearLayout.LayoutParams labelLayoutParams) {
        super(context, theme, false);

        // The Insets value is the padding of the text view.
        this.textView = new ButtonBuilder(context, theme).setLabel(text)
                .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setPadding(colorScheme)
                .asPrimary()
                .setStyle(0)
                .build();

        // The caller's layout params size the scroll area, and the text view scrolls within it.
        setLayoutParams(labelLayoutParams);
        addView(textView);
    }

    public LinkifiedTextView getTextView() {
        return textView;
    }

}
