/*
 * A Button whose background is a RadiantBackgroundDrawable sharing this button's ButtonState
 * reference, with text colour, typeface and size taken from the ButtonStyle. setEnabled swaps both
 * the state the drawable reads and the text colour. Clicks are wrapped in an AnimatedClickListener
 * unless the ripple mode is NONE, and that wrapper reaches back through getRadiantButtonBackground
 * to drive the drawable's progress.
 */
package com.solsalor.ui.button;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import java.util.concurrent.atomic.AtomicReference;

public class RadiantButton extends Button {


    private final RadiantBackgroundDrawable background;
    protected final ButtonStyle style;
    protected final AtomicReference<ButtonState> state = new AtomicReference<>(ButtonState.ENABLED);
    private AnimatedClickListener clickWrapper;

    public RadiantButton(Context context, String text, ButtonStyle buttonStyle) {
        super(context);
        this.style = buttonStyle;
        this.background = new RadiantBackgroundDrawable(buttonStyle, this.state);

        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.density = getResources().getDisplayMetrics().density;
        textPaint.setColor(buttonStyle.getTextColor());
        textPaint.setTypeface(buttonStyle.getTypeface());
        // Paint.set copies the anti-aliased paint's settings into the button's own text paint; the
        // later setTextColor and setTextSize calls then adjust it.
        getPaint().set(textPaint);
        setText(text);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledPixels(buttonStyle.getTextSize()));
        setBackground(this.background);
        setTextColor(buttonStyle.getTextColor());
        setGravity(Gravity.CENTER);
        if (buttonStyle.isAllCaps()) {
            setAllCaps(true);
        }
    }

    private float toScaledPixels(float pixels) {
        // Reads the display metrics on each call, so a changed font scale is picked up on the next
        // measure.
        return pixels * getResources().getDisplayMetrics().scaledDensity;
    }

    public RadiantBackgroundDrawable getRadiantButtonBackground() {
        return background;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Requesting layout forces a measure pass, where onMeasure re-applies the text size with
        // the current scaledDensity.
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
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The style's size is re-applied only when both specs are non-zero as plain ints. It is
        // set before the parent measures so the new size counts.
        if (widthMeasureSpec != 0 && heightMeasureSpec != 0) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledPixels(style.getTextSize()));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setEnabled(boolean enabled) {
        int textColor;
        if (enabled) {
            this.state.set(ButtonState.ENABLED);
            textColor = this.style.getTextColor();
        } else {
            this.state.set(ButtonState.DISABLED);
            textColor = this.style.getDisabledTextColor();
        }
        // The state is set before invalidate so the redraw already uses the new state's paints.
        setTextColor(textColor);
        invalidate();
        super.setEnabled(enabled);
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        if (!RippleMode.NONE.equals(this.style.getRippleMode())) {
            // The wrapper is kept so onDetachedFromWindow can drop its pending delayed click and
            // reset the running flag.
            super.setOnClickListener(this.clickWrapper = new AnimatedClickListener(this.style.getAnimationDuration(), this.style.getClickDelay(), l));
        } else {
            super.setOnClickListener(l);
        }
    }
}
