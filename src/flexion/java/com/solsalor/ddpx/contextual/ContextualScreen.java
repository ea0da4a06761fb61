/*
 * Builds a single collapsed screen that shows one message from the Skin text and one primary
 * button. Pressing the button logs and hands the screen to the base flow screen's finish call.
 * Both texts come from the keys in ContextualKeys, and all spacing comes from a V2 Theme created
 * on each build. There is no expanded form, and the screen reports the contextual-screen finished
 * event type.
 */
package com.solsalor.ddpx.contextual;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.solsalor.skin.Skin;
import com.solsalor.a.activity.CurrentActivity;
import com.solsalor.ddpx.eventbus.event.EventType;
import com.solsalor.ddpx.flow.screen.BaseFlowScreen;
import com.solsalor.ui.button.ButtonSpec;
import com.solsalor.ui.button.ButtonSpacing;
import com.solsalor.ui.dialog.ButtonBarBuilder;
import com.solsalor.ui.dialog.MessageBuilder;
import com.solsalor.ui.dialog.ScreenFrameBuilder;
import com.solsalor.ui.layout.Insets;
import com.solsalor.theme.RadianceVersion;
import com.solsalor.theme.Theme;

public class ContextualScreen extends BaseFlowScreen {
    private static final String TAG = "ContextualScreen";

    private final Skin strings;
    private final Bundle args;

    public ContextualScreen(Skin strings, Bundle args) {
        this.strings = strings;
        this.args = args;
    }

    @Override
    public View createCollapsedView(Activity activity) {
        // Records the activity in CurrentActivity before any views are built for it.
        CurrentActivity.getInstance().setActivity(activity);

        // A new Theme is made on every build; its spacing values size both the message padding and
        // the button bar padding below.
        Theme theme = Theme.create(activity, strings, RadianceVersion.V2);
        ButtonSpacing spacing = theme.getThemeContext();
        Insets padding = new Insets(
                spacing.getSpacingXLarge(),
                theme.getRenderer().getTopPadding(),
                spacing.getSpacingXLarge(),
                0);

        View body = new MessageBuilder(activity, theme)
                .setTitle(strings.getText(ContextualKeys.CONTEXTUAL_TEXT_KEY))
                .setPadding(padding)
                .build();

        ButtonSpec btnSpec = new ButtonSpec(
                strings.getText(ContextualKeys.CONTEXTUAL_BUTTON_TEXT_KEY),
                this::onButtonClicked,
                theme.getPrimaryButtonStyle());

        View buttonBar = new ButtonBarBuilder(activity, theme)
                .setSingleButton(btnSpec)
                .build();
        buttonBar.setPadding(
                spacing.getSpacingXLarge(),
                spacing.getSpacingMedium(),
                spacing.getSpacingXLarge(),
                0);

        // No header view is passed, so the frame holds only the message body and the button bar.
        return new ScreenFrameBuilder(activity, theme, null, body, buttonBar)
                .build();
    }

    @Override
    public View createExpandedView(Activity activity) {
        // Returning null means this screen offers no expanded layout.
        return null;
    }

    @Override
    public EventType getEventType() {
        return EventType.TEST_MODE_CONTEXTUAL_SCREEN_FINISHED;
    }

    /**
     * The click ignores which view was tapped and always logs and finishes this screen.
     */
    private void onButtonClicked(View view) {
        finishScreen();
    }

    private void finishScreen() {
        Log.i(TAG, "onContextualScreenFinished");
        this.finish(this);
    }
}
