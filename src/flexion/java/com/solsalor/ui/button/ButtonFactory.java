/*
 * Builds buttons from a ButtonSpec with one Context: a plain RadiantButton, a ButtonContainer
 * around a caller-supplied view, or a SelectableButton inside a RelativeLayout. Each method hands
 * the spec's listener to the view's own setOnClickListener, so the views' ripple wrapping still
 * applies.
 */
package com.solsalor.ui.button;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solsalor.a.c.layout.LayoutUtils;
import com.solsalor.theme.Theme;

public class ButtonFactory {
    private final Context context;
    private final Theme themeProvider;

    public ButtonFactory(Context context, Theme themeProvider) {
        this.context = context;
        this.themeProvider = themeProvider;
    }

    public RadiantButton createButton(ButtonSpec buttonSpec, LinearLayout.LayoutParams layoutParams) {
        RadiantButton radiantButton = new RadiantButton(this.context, buttonSpec.getText(), buttonSpec.getStyle());
        radiantButton.setOnClickListener(buttonSpec.getClickListener());
        radiantButton.setLayoutParams(layoutParams);
        return radiantButton;
    }

    public ButtonContainer createContainer(ButtonSpec buttonSpec, View contentView) {
        ButtonContainer container = new ButtonContainer(this.context, contentView, buttonSpec.getStyle());
        container.setLayoutParams(LayoutUtils.layoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.setOnClickListener(buttonSpec.getClickListener());
        return container;
    }

    public <T extends ViewGroup.LayoutParams> ItemHolder<SelectableButton> createSelectableButton(ButtonSpec spec, T layoutParameters) {
        final RelativeLayout layout = new RelativeLayout(context);
        // The style comes from the theme's tertiary button style, not from the spec.
        SelectableButton tertiaryServiceButton = new SelectableButton(context, spec.getText(), themeProvider.getTertiaryButtonStyle());
        tertiaryServiceButton.setOnClickListener(spec.getClickListener());
        layout.addView(tertiaryServiceButton);

        // The caller's parameters size the RelativeLayout; the button is then made to fill it with
        // MATCH_PARENT on both axes.
        layout.setLayoutParams(layoutParameters);
        tertiaryServiceButton.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Returns the outer layout, for adding to a parent, together with the button, for select
        // and deselect calls.
        return new ItemHolder<>(layout, tertiaryServiceButton);
    }
}
