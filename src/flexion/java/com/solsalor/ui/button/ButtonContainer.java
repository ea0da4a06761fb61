/*
 * Wraps any content view in a centred, clickable LinearLayout drawn with a
 * RadiantBackgroundDrawable. The layout and the drawable share one ButtonState reference, so
 * setEnabled only has to swap the state and invalidate for the background to switch paints. Clicks
 * are wrapped in an AnimatedClickListener unless the style's ripple mode is NONE.
 */
package com.solsalor.ui.button;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.concurrent.atomic.AtomicReference;

public class ButtonContainer extends LinearLayout {

    protected final ButtonStyle style;
    /**
     * Shared with the background drawable, which reads it on each draw; starts as ENABLED.
     */
    protected final AtomicReference<ButtonState> state = new AtomicReference<>(ButtonState.ENABLED);
    private AnimatedClickListener clickWrapper;

    public ButtonContainer(Context context, View contentView, ButtonStyle buttonStyle) {
        super(context);
        this.style = buttonStyle;
        RadiantBackgroundDrawable background = new RadiantBackgroundDrawable(buttonStyle, this.state);
        setBackground(background);
        setGravity(Gravity.CENTER);
        setClickable(true);

        this.addView(contentView);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.requestLayout();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (clickWrapper != null) {
            // this is needed otherwise the animation handlers may continue to
            // trigger
            clickWrapper.detach();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (enabled) {
            this.state.set(ButtonState.ENABLED);
        } else {
            this.state.set(ButtonState.DISABLED);
        }
        invalidate();
        super.setEnabled(enabled);
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        if (!RippleMode.NONE.equals(this.style.getRippleMode())) {
            // The wrapper is kept so onDetachedFromWindow can drop its pending delayed click.
            super.setOnClickListener(this.clickWrapper = new AnimatedClickListener(this.style.getAnimationDuration(), this.style.getClickDelay(), l));
        } else {
            super.setOnClickListener(l);
        }
    }
}
