/*
 * Immutable bundle of label text, click listener and ButtonStyle that ButtonFactory reads to build
 * a button.
 */
package com.solsalor.ui.button;

import android.view.View;

import com.solsalor.a.contract.Token;

public class ButtonSpec {
    private final String text;
    private final View.OnClickListener clickListener;
    private final ButtonStyle style;


    public ButtonSpec(String text, View.OnClickListener clickListener, ButtonStyle style) {
        this.text = text;
        this.clickListener = clickListener;
        this.style = style;
    }

    /**
     * The listener made here passes the captured token and the clicked view to handleClick on each
     * click.
     */
    public ButtonSpec(String text, Token clickToken, ButtonStyle style) {
        this(text, view -> handleClick(clickToken, view), style);
    }

    private static void handleClick(Token clickToken, View view) {
        // intentionally does nothing
    }

    public String getText() {
        return text;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public ButtonStyle getStyle() {
        return style;
    }
}
