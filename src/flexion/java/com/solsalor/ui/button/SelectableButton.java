/*
 * A RadiantButton whose state toggles between SELECTED and NOT_SELECTED through select and
 * deselect, each of which also sets the View selected flag and the text colour and invalidates so
 * the background redraws.
 */
package com.solsalor.ui.button;

import android.content.Context;

public class SelectableButton extends RadiantButton {
    public SelectableButton(Context context, String text, ButtonStyle buttonStyle) {
        super(context, text, buttonStyle);

    }

    public void deselect() {
        this.state.set(ButtonState.NOT_SELECTED);
        setSelected(false);
        setTextColor(this.style.getDisabledTextColor());
        invalidate();
    }

    public void select() {
        this.state.set(ButtonState.SELECTED);
        setSelected(true);
        setTextColor(this.style.getTextColor());
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // the state is driven by select() and deselect() only
    }

}
