/*
 * Collects appearance options for a button-like label and builds a LinkifiedTextView from them,
 * handing it a new BbCodeFormatter on each build. Text size and weight default to the renderer's
 * values. Layout params, gravity and padding stay at the view's defaults unless set.
 */
package com.solsalor.ui.dialog;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsalor.text.markup.BbCodeFormatter;
import com.solsalor.ui.layout.Insets;
import com.solsalor.ui.text.FontWeight;
import com.solsalor.ui.text.LinkifiedTextView;
import com.solsalor.theme.Theme;

public class ButtonBuilder {

    private final Context context;
    private final Theme config;
    private LinearLayout.LayoutParams layoutParams;
    /**
     * -1 marks gravity as unset; any value of 0 or more, including Gravity.NO_GRAVITY, is applied
     * in build.
     */
    private int gravity = -1;
    private boolean primary;
    private String label;
    private FontWeight colorScheme;
    private float textSize;
    private Insets padding;
    private int style;

    public ButtonBuilder(Context context, Theme config) {
        this.context = context;
        this.config = config;
        this.textSize = config.getRenderer().getTextSize();
        this.colorScheme = config.getRenderer().getRegularWeight();
    }

    public ButtonBuilder asPrimary() {
        this.primary = true;

        return this;
    }

    public ButtonBuilder setTextSize(float textSize) {
        this.textSize = textSize;

        return this;
    }

    public ButtonBuilder setGravity(int gravity) {
        this.gravity = gravity;

        return this;
    }

    /**
     * setSize, setWeightedSize and setLayoutParams all replace the same params, so the last call
     * wins.
     */
    public ButtonBuilder setSize(int width, int height) {
        this.layoutParams = new LinearLayout.LayoutParams(width, height);

        return this;
    }

    /**
     * Weighted sizes suit a horizontal LinearLayout parent: width 0 with weight 1 takes the space
     * left over.
     */
    public ButtonBuilder setWeightedSize(int width, int height, float weight) {
        this.layoutParams = new LinearLayout.LayoutParams(width, height, weight);

        return this;
    }

    public ButtonBuilder setLayoutParams(LinearLayout.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;

        return this;
    }

    public ButtonBuilder setPadding(Insets padding) {
        this.padding = padding;

        return this;
    }

    public ButtonBuilder setColorScheme(FontWeight colorScheme) {
        this.colorScheme = colorScheme;

        return this;
    }

    public ButtonBuilder setLabel(String label) {
        this.label = label;

        return this;
    }

    public ButtonBuilder setStyle(int style) {
        this.style = style;

        return this;
    }

    public LinkifiedTextView build() {
        BbCodeFormatter formatter = new BbCodeFormatter();
        // Each build creates a separate view, so one builder can produce several labels with the
        // same settings.
        LinkifiedTextView resultBtn = new LinkifiedTextView(
                context,
                primary,
                style,
                textSize,
                colorScheme,
                label,
                formatter,
                config
        );

        if (layoutParams != null) {
            resultBtn.setLayoutParams(layoutParams);
        }

        // TEXT_ALIGNMENT_GRAVITY makes text alignment follow the gravity just set rather than an
        // inherited alignment.
        if (gravity >= 0) {
            resultBtn.setGravity(gravity);
            resultBtn.setTextAlignment(TextView.TEXT_ALIGNMENT_GRAVITY);
        }

        // All four sides come from the one Insets; a null padding leaves the view's own padding.
        if (padding != null) {
            resultBtn.setPadding(
                    padding.left,
                    this.padding.top,
                    this.padding.right,
                    this.padding.bottom
            );
        }

        return resultBtn;
    }

}
