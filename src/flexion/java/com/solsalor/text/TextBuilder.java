/*
 * Fluent builder that collects text, color, size, gravity, layout and link options, then creates
 * one configured TextView for the given activity. Setters only store values. Build applies each
 * option only when it differs from its unset default of zero or null.
 */
package com.solsalor.text;

import android.app.Activity;
import android.text.util.Linkify;
import android.view.ViewGroup;
import android.widget.TextView;

public class TextBuilder {

    private boolean linksClickable;
    private int autoLinkMask;
    private int gravity;
    private float textSize;
    private int textColor;
    private ViewGroup.LayoutParams layoutParams;
    private String text;
    private Activity activity;
    private int linkTextColor;

    /**
     * Protected, so instances come from subclasses or this package rather than from direct
     * construction elsewhere.
     */
    protected TextBuilder(Activity activity) {
        this.activity = activity;
    }

    /**
     * Only this flag turns on link handling in build; without it the mask and link color are
     * ignored.
     */
    public TextBuilder enableLinks() {
        linksClickable = true;
        return this;
    }

    public TextBuilder setAutoLinkMask(int linkMask) {
        this.autoLinkMask = linkMask;

        return this;
    }

    public TextBuilder setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public TextBuilder setLinkTextColor(int textColor) {
        this.linkTextColor = textColor;

        return this;
    }

    public TextBuilder setTextSize(float textSize) {
        this.textSize = textSize;
        return this;
    }

    public TextBuilder setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public TextBuilder setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
        return this;
    }

    public TextBuilder setText(String text) {
        this.text = text;

        return this;
    }

    /**
     * Zero and null mean unset, so a color of 0 or a size of 0 is never applied and the TextView
     * keeps its default.
     */
    public TextView build() {
        TextView textView = new TextView(activity);

        if (linksClickable) {
            textView.setLinksClickable(true);
            // The mask has to be set before setText below, because TextView applies auto-linking
            // when text is assigned; an unset mask of 0 falls back to Linkify.ALL.
            textView.setAutoLinkMask((autoLinkMask != 0) ? autoLinkMask :
                    Linkify.ALL
            );
            // Links use linkTextColor if set, else textColor: with only textColor 0xFF336699 set,
            // links are drawn in 0xFF336699 too.
            if (linkTextColor != 0 || textColor != 0) {
                textView.setLinkTextColor(
                        linkTextColor != 0 ? linkTextColor : textColor
                );
            }
        }

        if (text != null) {
            textView.setText(text);
        }
        if (gravity != 0) {
            textView.setGravity(gravity);
        }
        if (textSize != 0) {
            // TextView.setTextSize(float) reads the value as scaled pixels (sp).
            textView.setTextSize(textSize);
        }
        if (textColor != 0) {
            textView.setTextColor(textColor);
        }
        if (layoutParams != null) {
            textView.setLayoutParams(layoutParams);
        }

        return textView;
    }
}
