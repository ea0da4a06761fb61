/*
 * Shows a timed loading bar; when time runs out or the user accepts, it stores a terms-accepted
 * flag in private preferences and finishes the screen. The collapsed view holds the bar plus an
 * extra line whose text and padding depend on whether that flag is already set, and after
 * acceptance that line is a link that expands the screen. The expanded view shows terms text, user
 * ID, version and contact rows, and an accept button. Progress runs on a ProgressPoller thread
 * that reports through a ProgressListener, which calls back into getProgressBar and acceptTerms. A
 * callback given to the base screen stops that listener when expanded and starts a fresh one when
 * collapsed.
 */
package com.solsalor.ddpx.loading;

import static com.solsalor.a.c.layout.LayoutUtils.layoutParams;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solsalor.skin.Skin;
import com.solsalor.a.activity.CurrentActivity;
import com.solsalor.ddpx.eventbus.event.EventType;
import com.solsalor.ddpx.flow.screen.BaseFlowScreen;
import com.solsalor.ui.button.ButtonSpec;
import com.solsalor.ui.button.ButtonSpacing;
import com.solsalor.ui.dialog.ButtonBarBuilder;
import com.solsalor.ui.dialog.ButtonBuilder;
import com.solsalor.ui.dialog.HeaderBarBuilder;
import com.solsalor.ui.dialog.MessageBuilder;
import com.solsalor.ui.dialog.ScreenFrameBuilder;
import com.solsalor.ui.layout.Insets;
import com.solsalor.ui.progress.ColorProgressBar;
import com.solsalor.theme.RadianceVersion;
import com.solsalor.theme.Theme;
import com.solsalor.ui.text.LinkifiedTextView;

import java.util.UUID;

public class LoadingScreen extends BaseFlowScreen {

    private static final String TAG = "LoadingScreen";
    /**
     * Preferences file shared by the accepted-terms flag and the stored user ID.
     */
    private static final String PREFS_NAME = "SdkV4-settings";
    private static final String KEY_ACCEPTED_TERMS = "hasAcceptedTerms";
    private static final String KEY_CONSUMER_ID = "localConsumerId";

    private final Skin strings;
    private final Bundle args;

    /**
     * Bar from the most recent collapsed build; ProgressListener reaches it through
     * getProgressBar.
     */
    private ProgressBar progressBar;
    /**
     * Holds only the current listener; startProgressThread stops and replaces it, so pause and
     * resume never reach older pollers.
     */
    private ProgressObserver progressListener;

    public LoadingScreen(Skin strings, Bundle args) {
        this.strings = strings;
        this.args = args;
    }

    @Override
    public View createCollapsedView(Activity activity) {
        CurrentActivity.getInstance().setActivity(activity);

        Theme theme = Theme.create(activity, strings, RadianceVersion.V2);
        ButtonSpacing spacing = theme.getThemeContext();

        int paddingTop;
        int paddingBottom;
        // Read once per build: accepted gives no top and large bottom padding, while a first run
        // gives small top and no bottom padding.
        boolean hasAcceptedTerms = hasAcceptedTerms(activity);
        if (hasAcceptedTerms) {
            paddingTop = 0;
            paddingBottom = spacing.getSpacingLarge();
        } else {
            paddingTop = spacing.getSpacingSmall();
            paddingBottom = 0;
        }
        LinearLayout container = new LinearLayout(activity);
        container.setLayoutParams(layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.setPadding(spacing.getSpacingXLarge(), paddingTop, spacing.getSpacingXLarge(), paddingBottom);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER_HORIZONTAL);

        // The duration arrives as a string argument and defaults to 5 when absent; 5 becomes 5000
        // ms in the listener. A non-numeric value makes parseInt throw.
        int timeInSeconds = Integer.parseInt(args.getString("loadingScreenTime", "5"));
        // The base screen calls this with its expanded state, and startLoadingProgress stops or
        // restarts the timer from it.
        setListener(expanded -> startLoadingProgress(timeInSeconds, expanded));

        if (hasAcceptedTerms) {
            //More information button
            LinkifiedTextView openOverlay = new ButtonBuilder(activity, theme)
                    .setLabel(strings.getText(LoadingTermsKeys.MORE_INFO_KEY))
                    .setLayoutParams(layoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                    .setGravity(Gravity.CENTER_HORIZONTAL)
                    .setPadding(new Insets(0, 0, 0, theme.getThemeContext().getSpacingMedium()))
                    .build();
            // Tapping this link asks the base screen to expand.
            openOverlay.setOnClickListener(this::onMoreInfoClicked);
            container.addView(openOverlay);
        }

        //Progress bar
        ProgressBar progressBar = new ColorProgressBar(activity, theme);
        progressBar.setLayoutParams(layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, spacing.getSpacingSmall()));
        // Stored before the poller thread starts, since the listener's progress and finish calls
        // look up the bar through this field.
        this.progressBar = progressBar;
        container.addView(progressBar);

        // A new listener and thread start on every build of the collapsed view; the earlier
        // listener is stopped, and only the newest receives pause, resume and stop.
        startProgressThread(this, timeInSeconds);


        // More information for first start
        if (!hasAcceptedTerms) {
            // Shown only before acceptance, and it gets no click handler, unlike the link shown
            // after acceptance.
            LinkifiedTextView moreInformation = new ButtonBuilder(activity, theme)
                    .setLabel(strings.getText(LoadingTermsKeys.FIRST_START_MORE_INFO_KEY))
                    .setLayoutParams(layoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                    .setGravity(Gravity.CENTER_HORIZONTAL)
                    .setPadding(new Insets(0, spacing.getSpacingMedium(), 0, spacing.getSpacingMedium()))
                    .build();
            container.addView(moreInformation);
        }

        // No header and no button bar, so only the container fills the frame.
        return new ScreenFrameBuilder(activity, theme, null, container, null)
                .build();
    }

    @Override
    public View createExpandedView(Activity activity) {
        // The expanded form has a header, the terms text, and a footer of info rows under the
        // accept button.
        CurrentActivity.getInstance().setActivity(activity);

        Theme theme = Theme.create(activity, strings, RadianceVersion.V2);
        ButtonSpacing spacing = theme.getThemeContext();

        View headerBar = new HeaderBarBuilder(activity, theme)
                .setTitle(strings.getText(LoadingTermsKeys.TERMS_TITLE_KEY))
                .build();
        Insets padding = new Insets(
                spacing.getSpacingXLarge(),
                theme.getRenderer().getTopPadding(),
                spacing.getSpacingXLarge(),
                0);

        View body = new MessageBuilder(activity, theme)
                .setTitle(strings.getText(LoadingTermsKeys.TERMS_TEXT_KEY))
                .setPadding(padding)
                .build();

        // Accepting stores the flag and finishes, the same end the timer reaches when it runs out.
        ButtonSpec btnSpec = new ButtonSpec(
                strings.getText(LoadingTermsKeys.FINISH_BUTTON_TEXT_KEY),
                view -> onAcceptTermsClicked(activity, view),
                theme.getPrimaryButtonStyle());

        // Each child is a horizontal row whose first view is the caption; equalizeLabelWidths
        // relies on that shape.
        LinearLayout buttonsFooter = new LinearLayout(activity);
        buttonsFooter.setLayoutParams(layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        buttonsFooter.setPadding(spacing.getSpacingXLarge(), spacing.getSpacingMedium(), spacing.getSpacingXLarge(), 0);
        buttonsFooter.setOrientation(LinearLayout.VERTICAL);

        //Consumer ID
        LinearLayout singleBar = createRow(activity, theme);
        singleBar.addView(createValueView(LoadingTermsKeys.TERMS_USER_ID_LABEL_KEY, activity, theme, strings));
        // The ID is created and saved on first request, so it stays the same across builds and
        // runs.
        LinkifiedTextView value = createLabelView(getConsumerId(activity), activity, theme, false);
        value.setOnClickListener(v -> copyConsumerIdToClipboard(activity, v));
        singleBar.addView(value);
        buttonsFooter.addView(singleBar);

        //TERMS_VERSION_LABEL_KEY
        LinearLayout versionBar = createRow(activity, theme);
        versionBar.addView(createValueView(LoadingTermsKeys.TERMS_VERSION_LABEL_KEY, activity, theme, strings));
        versionBar.addView(createLabelView(getSdkVersion(activity), activity, theme, false));
        buttonsFooter.addView(versionBar);

        LinearLayout contactBar = createRow(activity, theme);
        contactBar.addView(createValueView(LoadingTermsKeys.TERMS_CONTACT_LABEL_KEY, activity, theme, strings));
        // Only the contact value is styled as a link.
        contactBar.addView(createLabelView(getSupportEmail(), activity, theme, true));
        buttonsFooter.addView(contactBar);

        // Must run after all three rows are added, because it measures and resizes the first view
        // of each row present.
        equalizeLabelWidths(buttonsFooter);

        View buttonBar = new ButtonBarBuilder(activity, theme)
                .setSingleButton(btnSpec)
                .setFooter(buttonsFooter)
                .build();
        buttonBar.setPadding(
                spacing.getSpacingXLarge(),
                spacing.getSpacingMedium(),
                spacing.getSpacingXLarge(),
                0);

        return new ScreenFrameBuilder(activity, theme, headerBar, body, buttonBar)
                .build();
    }

    @Override
    public EventType getEventType() {
        return EventType.TEST_MODE_LOADING_SCREEN_FINISHED;
    }

    @Override
    public void onPause(Activity activity) {
        // Sets the current listener's pause flag; the poller keeps sleeping but adds no time, so
        // the bar resumes where it left off.
        progressListener.onPaused();
    }

    @Override
    public void onResume(Activity activity) {
        // Clears the pause flag so elapsed time counts again.
        progressListener.onResumed();
    }

    /**
     * Full-width horizontal row with a tiny top gap to separate stacked rows.
     */
    private LinearLayout createRow(Activity activity, Theme theme) {
        LinearLayout singleBar = new LinearLayout(activity);
        singleBar.setLayoutParams(layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        singleBar.setPadding(0, theme.getThemeContext().getSpacingTiny(), 0, 0);
        singleBar.setOrientation(LinearLayout.HORIZONTAL);
        return singleBar;
    }

    /**
     * Builds the caption half of a row: text looked up by key, right-aligned, size 12 text, a
     * small right gap and the theme's light color.
     */
    private LinkifiedTextView createValueView(String termsTextKey, Activity activity, Theme theme, Skin strings) {
        LinkifiedTextView label = new ButtonBuilder(activity, theme)
                .setLabel(strings.getText(termsTextKey))
                .setSize(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setPadding(new Insets(0, 0, theme.getThemeContext().getSpacingSmall(), 0))
                .setTextSize(12f)
                .setGravity(Gravity.END)
                .build();
        label.setTextColor(theme.getOnBackgroundLightColor());
        return label;
    }

    /**
     * Builds the value half of a row from literal text, left-aligned with a small left gap; isLink
     * adds primary styling with a normal typeface.
     */
    private LinkifiedTextView createLabelView(String label, Activity activity, Theme theme, boolean isLink) {
        ButtonBuilder labelBuilder = new ButtonBuilder(activity, theme)
                .setLabel(label)
                .setSize(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setPadding(new Insets(theme.getThemeContext().getSpacingSmall(), 0, 0, 0))
                .setTextSize(12f)
                .setGravity(Gravity.START);
        if (isLink) {
            labelBuilder.asPrimary().setStyle(Typeface.NORMAL);
        }
        return labelBuilder.build();
    }

    // Stops the running progress while the screen is expanded, otherwise restarts it
    private void startLoadingProgress(int timeInSeconds, boolean expanded) {
        // A restart always begins at zero, because the new poller's elapsedMs starts at 0 instead
        // of continuing the stopped one.
        if (expanded) {
            progressListener.onStopped();
        } else {
            startProgressThread(this, timeInSeconds);
        }
    }

    /**
     * Copies the tapped view's text as plain clip data labelled User ID, then confirms with a
     * short toast whose text comes from the Skin.
     */
    private void copyConsumerIdToClipboard(Activity activity, View view) {
        TextView value = (TextView) view;
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip =
                ClipData.newPlainText("User ID", value.getText());
        clipboard.setPrimaryClip(clip);
        String copiedMessage = strings.getText(LoadingTermsKeys.TERMS_COPIED_MESSAGE_KEY);
        Toast toast = Toast.makeText(activity, copiedMessage, Toast.LENGTH_SHORT);
        toast.show();
    }

    private void onMoreInfoClicked(View view) {
        runExpand();
    }

    private void onAcceptTermsClicked(Activity activity, View view) {
        acceptTerms(activity);
    }

    /**
     * Package-private so ProgressListener can call it when time runs out. apply writes the flag
     * asynchronously, and the next collapsed build then takes the accepted branch.
     */
    void acceptTerms(Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_ACCEPTED_TERMS, true).apply();
        finish(this);
    }

    /**
     * A missing key reads as false, so a first run shows the first-start layout.
     */
    private boolean hasAcceptedTerms(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_ACCEPTED_TERMS, false);
    }

    /**
     * Generated once and saved: a random UUID with its four hyphens removed, giving 32 hex
     * characters. Later calls find the stored value and return it unchanged.
     */
    private String getConsumerId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String uuid = preferences.getString(KEY_CONSUMER_ID, "");
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString().replaceAll("-", "");
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(KEY_CONSUMER_ID, uuid).apply();
        }
        return uuid;
    }

    /**
     * Reads the fsdk.version entry from this app's manifest meta-data; a missing bundle, a missing
     * key or a failed package lookup yields N/A.
     */
    private String getSdkVersion(Context context) {
        try {
            Bundle metaData = getMetaData(context);
            if (metaData != null && metaData.containsKey("fsdk.version")) {
                return metaData.getString("fsdk.version");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "Failed to retrieve fsdk.version from manifest.");
        }
        return "N/A";
    }

    private Bundle getMetaData(Context context) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        return pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
    }

    /**
     * Replaces progressListener each time. The earlier listener is stopped first, so its poller
     * ends.
     */
    private void startProgressThread(LoadingScreen loadingScreen, Integer timeOutSeconds) {
        if (progressListener != null) {
            progressListener.onStopped();
        }
        // Each poller gets its own listener, so setting stopped on the old one ends only the old
        // loop.
        progressListener = new ProgressListener(loadingScreen, timeOutSeconds);
        ProgressPoller progressPoller = new ProgressPoller(progressListener);
        // The loop sleeps off the main thread, and its UI calls are posted back through
        // MainThread.
        new Thread(progressPoller).start();
    }

    private String getSupportEmail() {
        // Fixed contact text, shown as a link in the contact row.
        return "cs@support.example";
    }

    /**
     * Two passes: measure each row's first view with an unspecified spec and keep the widest, then
     * give every first view that width. Example: captions of 80, 120 and 95 px all become 120 px,
     * so the values line up in one column. A row that is not a LinearLayout would fail the cast.
     */
    private void equalizeLabelWidths(LinearLayout parent) {
        int maxWidth = 0;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = ((LinearLayout) parent.getChildAt(i)).getChildAt(0);
            child.measure(0, 0);
            int width = child.getMeasuredWidth();
            if (width > maxWidth) {
                maxWidth = width;
            }
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            ((LinearLayout) parent.getChildAt(i)).getChildAt(0).setLayoutParams(layoutParams(maxWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Bar from the latest collapsed build; null until one has run.
     */
    public ProgressBar getProgressBar() {
        return progressBar;
    }
}
