/*
 * Builds a horizontal bar 56 dp tall with small theme spacing on both sides. It holds a centered
 * title label that stretches across the free width, or an empty stretching placeholder when no
 * title is set. Build requests no default back action, so the back-arrow helper adds nothing and
 * the trailing spacer is skipped.
 */
package com.solsalor.ui.dialog;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solsalor.a.c.layout.LayoutUtils;
import com.solsalor.theme.Theme;

public class HeaderBarBuilder {

    private static final int BAR_HEIGHT_DP = 56;
    private static final float TITLE_TEXT_SIZE = 22.0f;
    private final Context context;
    private final Theme config;
    private String title;

    public HeaderBarBuilder(Context context, Theme config) {
        this.context = context;
        this.config = config;
    }

    /**
     * Empty click handler passed as the back listener when no real action is wanted.
     */
    private static void noOp(View view) {

    }

    private void addBackArrow(
            View.OnClickListener onBackClickListener,
            boolean defaultAction,
            LinearLayout panel
    ) {
        // Only a default action is rejected, with an exception; otherwise nothing is added to the
        // panel.
        if (defaultAction) {
            throw new UnsupportedOperationException(
                    "Test mode Radiance 2.0 UI does not support back arrow icon!");
        }

    }

    private void addTitle(boolean titleDefined, LinearLayout panel) {
        View child;

        if (titleDefined) {
            // The title label gets the fixed title size, the bold weight and a weight of 1 over
            // zero width, so it fills whatever width the bar has left.
            child = new ButtonBuilder(context, config)
                    .setLabel(title)
                    .setTextSize(TITLE_TEXT_SIZE)
                    .setColorScheme(config.getRenderer().getBoldWeight())
                    .setGravity(Gravity.CENTER)
                    .setWeightedSize(0, WRAP_CONTENT, 1.0f)
                    .build();
        } else {
            // A zero-size view with weight 1 takes up the free width in place of a title.
            child = LayoutUtils.createViewWithParams(
                    context,
                    LayoutUtils.weightedLayoutParams(0, 0, 1.0f));
        }

        panel.addView(child);
    }

    private void addSpacer(boolean titleDefined, LinearLayout panel, boolean defaultAction) {
        // Adds a square placeholder contentWidth wide only when there is no title and a default
        // action is requested.
        if (!titleDefined && defaultAction) {
            int width = contentWidth();

            panel.addView(LayoutUtils.createViewWithParams(context, LayoutUtils.squareLayoutParams(width)));
        }
    }

    /**
     * Inner height of the bar is its pixel height minus small spacing twice: 147 px with 16 px
     * spacing leaves 115 px.
     */
    private int contentWidth() {
        return barHeightPx() - (this.config.getThemeContext().getSpacingSmall() * 2);
    }

    private int barHeightPx() {
        DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();

        // Converts dp to px by display density and truncates: a density of 2.625 gives 147 px.
        return (int) (metrics.density * BAR_HEIGHT_DP);
    }

    public View build() {
        boolean titleDefined = this.title != null;
        LinearLayout panel = new LinearLayout(this.context);

        int barHeight = barHeightPx();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                barHeight);
        panel.setLayoutParams(params);
        panel.setPadding(this.config.getThemeContext().getSpacingSmall(), 0,
                this.config.getThemeContext().getSpacingSmall(), 0);
        panel.setGravity(Gravity.CENTER);

        boolean defaultOnBackAction = false;
        addBackArrow(HeaderBarBuilder::noOp, defaultOnBackAction, panel);
        addTitle(titleDefined, panel);
        addSpacer(false, panel, defaultOnBackAction);

        return panel;
    }

    public HeaderBarBuilder setTitle(String title) {
        this.title = title;

        return this;
    }
}
