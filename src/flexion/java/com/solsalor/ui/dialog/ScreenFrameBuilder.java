/*
 * Wraps a header, content and footer into a full-screen vertical frame with the renderer's
 * background color and a top padding equal to the status bar height. Content sits centered inside
 * a wrapper that takes all the height left after the header and footer. For any theme version
 * other than V2 it also applies window insets to the frame.
 */
package com.solsalor.ui.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solsalor.a.activity.CurrentActivity;
import com.solsalor.a.c.layout.LayoutUtils;
import com.solsalor.a.c.layout.InsetsUtils;
import com.solsalor.theme.RadianceVersion;
import com.solsalor.theme.Theme;

public class ScreenFrameBuilder {
    private final View header;
    private final View footer;
    private final View content;
    private final Activity activity;
    private final Theme config;

    public ScreenFrameBuilder(
            Activity activity,
            Theme config,
            View header,
            View content,
            View footer
    ) {
        this.activity = activity;
        this.config = config;
        this.header = header;
        this.content = content;
        this.footer = footer;
    }

    public View build() {
        LinearLayout panel = new LinearLayout(activity);
        panel.setLayoutParams(
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
        );
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setPadding(0, this.config.getRenderer().getStatusBarHeight(activity), 0, 0);
        panel.setBackgroundColor(this.config.getRenderer().getBackgroundColor());

        if (header != null) {
            panel.addView(header);
        }

        LinearLayout wrapperView = new LinearLayout(activity);
        wrapperView.setLayoutParams(
                LayoutUtils.weightedLayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        0,
                        1f));
        wrapperView.setGravity(Gravity.CENTER);
        // Content is required, because ViewGroup.addView rejects a null child; the header and
        // footer may be null.
        wrapperView.addView(content);

        panel.addView(wrapperView);

        if (footer != null) {
            panel.addView(footer);
        }

        if (!config.getVersion().equals(RadianceVersion.V2)) {
            // Insets are applied using the activity from CurrentActivity, not the one passed to
            // the constructor.
            InsetsUtils.applyWindowInsets(CurrentActivity.getInstance().getActivity(), panel);
        }

        return panel;
    }
}
