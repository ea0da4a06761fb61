/*
 * Builds a centered vertical panel with an optional spinner on top and an optional title row
 * below, with a medium gap between them only when both are present. Default padding uses
 * extra-large side spacing, the renderer's top padding and medium bottom spacing. The panel itself
 * gets that padding only when withPadding was called and a title is set. With neither icon nor
 * title, build returns an empty panel.
 */
package com.solsalor.ui.dialog;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.solsalor.a.c.layout.LayoutUtils;
import com.solsalor.ui.button.ButtonSpacing;
import com.solsalor.ui.layout.Insets;
import com.solsalor.ui.scroll.LabelRow;
import com.solsalor.ui.progress.SpinnerView;
import com.solsalor.theme.Theme;

public class IconTitleBuilder {
    private final Context context;
    private final Theme config;
    private String title;
    private Insets padding;
    private boolean showIcon;
    private boolean paddingEnabled = false;

    public IconTitleBuilder(Context context, Theme config) {
        this.context = context;
        this.config = config;

        ButtonSpacing themeContext = config.getThemeContext();
        this.padding = new Insets(
                themeContext.getSpacingXLarge(),
                config.getRenderer().getTopPadding(),
                themeContext.getSpacingXLarge(),
                themeContext.getSpacingMedium()
        );
    }

    public IconTitleBuilder withIcon() {
        this.showIcon = true;

        return this;
    }

    public IconTitleBuilder setTitle(String title) {
        this.title = title;

        return this;
    }

    /**
     * Replaces the whole default Insets; without withPadding it still goes to the title row but
     * not to the panel.
     */
    public IconTitleBuilder setPadding(Insets insets) {
        this.padding = insets;

        return this;
    }

    public IconTitleBuilder withPadding() {
        this.paddingEnabled = true;

        return this;
    }

    public View build() {
        boolean titleDefined = this.title != null;
        LinearLayout resultPanel = new LinearLayout(context);

        resultPanel.setLayoutParams(
                LayoutUtils.layoutParams(MATCH_PARENT, WRAP_CONTENT));
        resultPanel.setOrientation(LinearLayout.VERTICAL);
        resultPanel.setGravity(Gravity.CENTER);

        if (showIcon) {
            SpinnerView spinner = new SpinnerView(
                    context,
                    this.config.getTrackColor(),
                    this.config.getThumbColor());

            // Square params from the spinner's diameter keep it from stretching across the
            // full-width panel.
            spinner.setLayoutParams(
                    LayoutUtils.layoutParams(spinner.getDiameter(), spinner.getDiameter()));
            resultPanel.addView(spinner);

            if (titleDefined) {
                int height = this.config.getThemeContext().getSpacingMedium();

                resultPanel.addView(LayoutUtils.createViewWithParams(
                        context,
                        LayoutUtils.layoutParams(MATCH_PARENT, height)));
            }
        }

        if (titleDefined) {
            LinearLayout.LayoutParams params;

            // Both branches use wrap-content params for the title; withPadding only decides
            // whether the panel itself is padded.
            if (paddingEnabled) {
                params = LayoutUtils.layoutParams(WRAP_CONTENT, WRAP_CONTENT);
                resultPanel.setPadding(
                        padding.left,
                        padding.top,
                        padding.right,
                        padding.bottom
                );
            } else {
                params = LayoutUtils.layoutParams(WRAP_CONTENT, WRAP_CONTENT);
            }

            // The padding is passed to LabelRow in both cases, whether or not the panel was
            // padded.
            View titleView = new LabelRow(context, config, title, padding, params);

            resultPanel.addView(titleView);
        }

        return resultPanel;
    }
}
