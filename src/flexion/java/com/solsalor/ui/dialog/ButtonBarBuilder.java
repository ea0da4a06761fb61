/*
 * Assembles a vertical bar with an optional header, a horizontal row of buttons and an optional
 * footer, padded by theme-derived insets unless setPadding replaces them. The row holds either one
 * centered button, or two equal half-width cells. The left cell takes a button or a custom view,
 * and the right cell an optional button. Setters only store values. Build checks that the choices
 * don't conflict, sizes buttons from the screen's shortest side and tags each button so callers
 * can find it with findViewWithTag.
 */
package com.solsalor.ui.dialog;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.solsalor.a.c.layout.LayoutUtils;
import com.solsalor.ui.button.ButtonFactory;
import com.solsalor.ui.button.ButtonSpec;
import com.solsalor.ui.button.RadiantButton;
import com.solsalor.ui.layout.Insets;
import com.solsalor.theme.Theme;

public class ButtonBarBuilder {
    public static final String SINGLE_BUTTON_TAG = "singleButton";
    public static final String LEFT_BUTTON_TAG = "leftButton";
    public static final String RIGHT_BUTTON_TAG = "rightButton";
    private final Context context;
    private final ButtonFactory buttonFactory;
    private final Theme styleConfig;
    private View leftView;
    private View header;
    private View footer;
    private ButtonSpec leftButton;
    private ButtonSpec rightButton;
    private ButtonSpec singleButton;
    private Insets padding;
    private boolean enabled = false;

    public ButtonBarBuilder(Context context, Theme styleConfig) {
        this.context = context;
        this.styleConfig = styleConfig;
        this.buttonFactory = new ButtonFactory(context, styleConfig);

        // Default padding comes from the theme's medium spacing and the renderer's bottom padding;
        // setPadding replaces the whole Insets object.
        padding = new Insets(
                0,
                styleConfig.getThemeContext().getSpacingMedium(),
                0,
                styleConfig.getRenderer().getBottomPadding()
        );
    }

    /**
     * Buttons get a fixed width and wrapped height, small theme spacing on left and right, and the
     * renderer's vertical button padding on top and bottom.
     */
    private RadiantButton createButton(ButtonSpec buttonSpec, int fixedWidth) {
        int paddingSize = styleConfig.getThemeContext().getSpacingSmall();
        int buttonVerticalPadding = styleConfig.getRenderer().getButtonVerticalPadding();
        RadiantButton button = buttonFactory.createButton(
                buttonSpec,
                LayoutUtils.layoutParams(fixedWidth, WRAP_CONTENT)
        );

        button.setPadding(paddingSize, buttonVerticalPadding, paddingSize, buttonVerticalPadding);

        return button;
    }

    /**
     * Uses the smaller display dimension in pixels, so button widths stay the same in portrait and
     * landscape.
     */
    private int screenShortestSide() {
        DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
        int shortestSide = Math.min(dm.widthPixels, dm.heightPixels);
        return shortestSide;
    }

    public ButtonBarBuilder enable() {
        this.enabled = true;

        return this;
    }

    public ButtonBarBuilder setHeader(View header) {
        this.header = header;

        return this;
    }

    public ButtonBarBuilder setLeftButton(ButtonSpec buttonSpec) {
        this.leftButton = buttonSpec;

        return this;
    }

    public ButtonBarBuilder setPadding(Insets insets) {
        padding = insets;

        return this;
    }

    public View build() {
        boolean headerDefined = header != null;
        boolean footerDefined = footer != null;
        boolean singleButtonDefined = singleButton != null;
        boolean leftButtonDefined = leftButton != null;
        boolean rightButtonDefined = rightButton != null;
        boolean leftViewDefined = leftView != null;

        LinearLayout panel = new LinearLayout(context);
        LinearLayout.LayoutParams vertParams = LayoutUtils.layoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                WRAP_CONTENT);

        panel.setLayoutParams(vertParams);
        panel.setOrientation(LinearLayout.VERTICAL);
        // Centered gravity keeps the header, the row and the footer centered when they are
        // narrower than the bar.
        panel.setGravity(Gravity.CENTER);
        panel.setPadding(
                padding.left,
                padding.top,
                padding.right,
                padding.bottom
        );

        // Sanity checks
        if (singleButtonDefined && (leftButtonDefined || rightButtonDefined || leftViewDefined)) {
            // Both checks run before any child is added, so a conflicting setup throws instead of
            // returning a partial bar; a single button excludes all other row content.
            throw new RuntimeException("Single button should be the only one defined.");
        }
        if (leftButtonDefined && leftViewDefined) {
            throw new RuntimeException("Only one left side component can be defined.");
        }

        // Add header if defined
        if (headerDefined) {
            panel.addView(header);
        }

        LinearLayout optionsPanel = new LinearLayout(context);
        LinearLayout.LayoutParams cellParams = LayoutUtils.layoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                WRAP_CONTENT);
        optionsPanel.setLayoutParams(cellParams);
        optionsPanel.setOrientation(LinearLayout.HORIZONTAL);
        optionsPanel.setGravity(Gravity.CENTER);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        float screenWidthPercentage = 0.33f;
        int screenShortestSide = screenShortestSide();
        // One third of the shortest side: with 1080 px, (int)(1080 × 0.33) gives 356 px per
        // button.
        int buttonFixedWidth = (int) (screenShortestSide * screenWidthPercentage);

        if (singleButtonDefined) {
            // The single button sits alone in the centered row at the same fixed width as paired
            // buttons.
            RadiantButton button = createButton(singleButton, buttonFixedWidth);

            button.setTag(SINGLE_BUTTON_TAG);

            optionsPanel.addView(button);
        } else {
            LinearLayout leftPanel = new LinearLayout(context);
            // Width 0 with weight .5 in both cells splits the row into equal halves; the right
            // cell is added even when empty, so left content stays in the left half.
            leftPanel.setLayoutParams(LayoutUtils.weightedLayoutParams(0, WRAP_CONTENT, .5f));
            if (leftButtonDefined) {
                leftPanel.setGravity(Gravity.CENTER);

                Button leftButton = createButton(this.leftButton, buttonFixedWidth);
                leftButton.setTag(LEFT_BUTTON_TAG);
                leftPanel.addView(leftButton);
            }
            if (leftViewDefined) {
                // END gravity pushes the custom view toward the middle of the row.
                leftPanel.setGravity(Gravity.END);
                float actualScreenWidthPercentage = .5f;
                // Width sits halfway between one button width and half the shortest side: with
                // 1080 px, (540 − 356) / 2 + 356 gives 448 px.
                int actualButtonFixedWidth = (int)(
                        (screenShortestSide * actualScreenWidthPercentage - buttonFixedWidth)
                                /
                                2.0f)
                        + buttonFixedWidth;
                leftView.setLayoutParams(
                        LayoutUtils.layoutParams(actualButtonFixedWidth, WRAP_CONTENT));
                leftPanel.addView(leftView);
            }
            optionsPanel.addView(leftPanel);

            LinearLayout rightPanel = new LinearLayout(context);
            rightPanel.setLayoutParams(LayoutUtils.weightedLayoutParams(0, WRAP_CONTENT, .5f));
            rightPanel.setGravity(Gravity.CENTER);
            if (rightButtonDefined) {
                Button button = createButton(rightButton, buttonFixedWidth);

                button.setTag(RIGHT_BUTTON_TAG);
                rightPanel.addView(button);
            }
            optionsPanel.addView(rightPanel);
        }

        // The button row always sits after the header and before the footer.
        panel.addView(optionsPanel);

        if (footerDefined) {
            panel.addView(footer);
        }

        return panel;
    }

    public ButtonBarBuilder setFooter(View footer) {
        this.footer = footer;

        return this;
    }

    public ButtonBarBuilder setRightButton(ButtonSpec buttonSpec) {
        this.rightButton = buttonSpec;

        return this;
    }

    public ButtonBarBuilder setLeftView(View view) {
        this.leftView = view;

        return this;
    }

    public ButtonBarBuilder setSingleButton(ButtonSpec singleButton) {
        this.singleButton = singleButton;

        return this;
    }
}
