/*
 * Fluent builder: setTitle and setPadding each store a value and return this, and build wraps the
 * current title and padding in a new LabelRow, passing MATCH_PARENT width and WRAP_CONTENT height
 * to LayoutUtils.layoutParams.
 */
package com.solsalor.ui.dialog;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.view.View;

import com.solsalor.a.c.layout.LayoutUtils;
import com.solsalor.theme.Theme;
import com.solsalor.ui.layout.Insets;
import com.solsalor.ui.scroll.LabelRow;

/**
 * Builds a screen's message body: the text in a scrolling row, inside the given padding.
 */
public class MessageBuilder {
    private final Context context;
    private final Theme config;
    private String title;
    /**
     * Zero on every side until setPadding is called; title stays null unless setTitle is called.
     */
    private Insets padding = new Insets(0, 0, 0, 0);

    public MessageBuilder(Context context, Theme config) {
        this.context = context;
        this.config = config;
    }

    public MessageBuilder setTitle(String title) {
        this.title = title;

        return this;
    }

    public MessageBuilder setPadding(Insets padding) {
        this.padding = padding;

        return this;
    }

    public View build() {
        // Each call builds a fresh view from the values set so far.
        return new LabelRow(context, config, title, padding, LayoutUtils.layoutParams(MATCH_PARENT, WRAP_CONTENT));
    }
}
