/*
 * Builds a bottom sheet over the activity's content that slides between a collapsed view and an
 * optional expanded view. The panel's Y position encodes its visible height. applyHeight turns a
 * height into a Y value, and getCurrentHeight reads it back. show builds the views and attaches
 * the panel. collapse, expand and close animate the height, and DragListener calls dragTo while a
 * drag is in progress. Inset callbacks and orientation changes resize the container and reapply
 * the height for the current state.
 */
package com.solsalor.a.c.layout.panel;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.PaintDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solsalor.a.c.layout.InsetsUtils;
import com.solsalor.a.c.layout.LayoutUtils;
import com.solsalor.skin.Skin;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the sliding panel dynamic behavior. A {@link View} can be set
 * as the collapsed state which optionally contain the secondary (expanded)
 * view that becomes visible on expand.
 *
 */
public class SlidingPanel extends FrameLayout implements ComponentCallbacks {

    private static final String TAG = SlidingPanel.class.getSimpleName();

    // Using a low value makes the panel more sensitive, a large value will
    // make the panel less sensitive.
    private static final float FLING_RATIO = 0.01f;

    // Using a low value makes the panel more sensitive, a large value will
    // make the panel less sensitive.
    private static final float DRAG_RATIO = 0.04f;

    private static final int CORNER_RADIUS_DP = 28;
    private static final int HANDLE_RADIUS_DP = 4;

    private static final String BACKGROUND_COLOR_KEY = "radiance-backgroundColor";

    /**
     * Pixel limits that DragListener compares against drag distance and fling speed. They are set
     * in the constructor, before show sets orientation, so they come from the display's long side
     * with zero insets. For example, a long side of 2000 gives a fling limit of 20 and a drag
     * limit of 80.
     */
    final int flingThreshold;
    final int dragThreshold;
    /**
     * Flat fill used at full available height, and a top-rounded fill used below it. applyHeight
     * swaps between them.
     */
    private ColorDrawable collapsedBackground;
    private PaintDrawable expandedBackground;

    private static final int ANIMATION_DURATION = 200;
    /**
     * Last orientation seen. It stays 0, so not landscape, until show reads the configuration.
     */
    private int orientation;
    private RelativeLayout container;
    private View collapsedView;

    /**
     * Secondary {@link View} which stands for the second state of the panel.
     * This view will be hidden by default.
     */
    private View expandedView;

    /**
     * Caps on panel height as fractions of the available height. A value equal to MATCH_PARENT
     * (-1) makes the collapsed view fill the available height instead.
     */
    private float portraitRatio;
    private float landscapeRatio;
    /**
     * If the orientation changes while show is still building views, relayout is deferred through
     * pendingRelayout and runs at the end of show.
     */
    private boolean showing;
    private boolean pendingRelayout;

    private final Activity activity;
    private final Skin colorResolver;

    /**
     * The state of the panel.
     */
    PanelState state;

    private final List<StateListener> stateListeners;

    /**
     * Safe-area insets stored by applyInsets. They move the panel's Y position down and shrink the
     * available height.
     */
    private final Offset offset;

    public SlidingPanel(Activity activity, Skin colorResolver) {
        super(activity);
        this.activity = activity;
        this.colorResolver = colorResolver;
        state = PanelState.COLLAPSED;
        stateListeners = new ArrayList<>();
        offset = new Offset(0, 0);

        this.flingThreshold = (int) (getAvailableHeight() * FLING_RATIO);
        this.dragThreshold = (int) (getAvailableHeight() * DRAG_RATIO);

        initBackground();
    }

    private void initBackground() {
        int backgroundColor = colorResolver.getColor(BACKGROUND_COLOR_KEY);

        collapsedBackground = new ColorDrawable(backgroundColor);

        int cornerRadius = LayoutUtils.dpToPx(CORNER_RADIUS_DP, activity);
        expandedBackground = new PaintDrawable(backgroundColor);
        // The eight values are x/y radius pairs for the top-left, top-right, bottom-right and
        // bottom-left corners, so only the top corners are rounded.
        expandedBackground.setCornerRadii(new float[]{
            cornerRadius, cornerRadius,
            cornerRadius, cornerRadius,
            0, 0, 0, 0
        });
    }

    /**
     * Switches to the flat fill when the panel reaches the full available height from below, and
     * back to the rounded fill when it drops below it. Any other move keeps the current
     * background.
     */
    void applyHeight(int height) {
        int currentHeight = getCurrentHeight();
        int availableHeight = getAvailableHeight();

        if (currentHeight < availableHeight && height == availableHeight) {
            container.setBackground(collapsedBackground);
        } else if (currentHeight == availableHeight && height < availableHeight) {
            container.setBackground(expandedBackground);
        }

        // For example, offset.top 100, available 2000 and height 600 give y 1500. A height of 0
        // puts the top edge at the bottom of the available area.
        int y = offset.top + availableHeight - height;
        setY(y);
    }

    /**
     * delta is positive when the finger moves up. The result is truncated and clamped between the
     * collapsed and total heights: with a start of 400, a delta of 150.7 and a total of 500, it
     * gives 550, clamped to 500.
     */
    void dragTo(int startHeight, float delta) {
        int height = (int) (startHeight + delta);

        int maxHeight = this.getTotalHeight();
        int minHeight = this.getCollapsedHeight();

        if (height > maxHeight) {
            height = maxHeight;
        } else if (height < minHeight) {
            height = minHeight;
        }

        this.applyHeight(height);
    }

    /**
     * Starts from the height implied by the current Y, so an animation begun mid-drag continues
     * from where the finger left the panel. The callback runs only after the last frame.
     */
    private void animateHeight(int targetHeight, Runnable callback) {
        ValueAnimator animation = ValueAnimator.ofInt(this.getCurrentHeight(), targetHeight);
        animation.setDuration(ANIMATION_DURATION);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.addUpdateListener(new AnimationUpdateListener(this));
        animation.addListener(new AnimationEndCallback(this, callback));
        animation.start();
    }

    /**
     * The flag is true only for expandedView, so a drag on it starts from the expanded height.
     * expandedView must be assigned before this is called.
     */
    private void setupTouch(View view) {
        view.setClickable(true);
        view.setOnTouchListener(new DragListener(this, view == expandedView));
    }

    /**
     * Runs from the container's inset listener. It stores the offsets, resizes the container, and
     * re-animates to the height of the current state, so the panel realigns with the new safe
     * area.
     */
    private void applyInsets(View view, int top, int bottom) {
        offset.top = top;
        offset.bottom = bottom;

        container.setLayoutParams(LayoutUtils.layoutParams(getPanelWidth(), getTotalHeight()));

        if (state.equals(PanelState.COLLAPSED)) {
            collapse();
        } else {
            expand();
        }
    }

    /**
     * Listeners are called in the order they were added, even when the state is unchanged.
     */
    private void setState(PanelState state) {
        this.state = state;

        for (StateListener stateListener : this.stateListeners) {
            stateListener.onStateChanged(state);
        }
    }

    /**
     * Builds a 32 x 4 dp translucent white pill, with 16 dp of top padding, centred at the top of
     * the container.
     */
    private LinearLayout createHandle() {
        LinearLayout handleContainer = new LinearLayout(this.activity);
        handleContainer.setLayoutParams(LayoutUtils.layoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        handleContainer.setPadding(0, LayoutUtils.dpToPx(16, this.activity), 0, 0);
        handleContainer.setOrientation(LinearLayout.VERTICAL);
        handleContainer.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        View handleView = new View(this.activity);
        int handleColor = Color.argb(102, 255, 255, 255);
        PaintDrawable handleBackground = new PaintDrawable(handleColor);
        handleBackground.setCornerRadius(LayoutUtils.dpToPx(HANDLE_RADIUS_DP, this.activity));
        handleView.setBackground(handleBackground);
        handleView.setLayoutParams(LayoutUtils.layoutParams(
                                       LayoutUtils.dpToPx(32, this.activity),
                                       LayoutUtils.dpToPx(HANDLE_RADIUS_DP, this.activity)));
        handleContainer.addView(handleView);

        return handleContainer;
    }

    /**
     * Re-measures both views with the panel width for the new orientation, resizes the container,
     * and jumps to the state's height with no animation.
     */
    private void relayout() {
        this.collapsedView.measure(
            View.MeasureSpec.makeMeasureSpec(getPanelWidth(), View.MeasureSpec.AT_MOST),
            View.MeasureSpec.UNSPECIFIED);

        if (this.expandedView != null) {
            this.expandedView.measure(
                View.MeasureSpec.makeMeasureSpec(getPanelWidth(), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.UNSPECIFIED);
        }

        this.container.setLayoutParams(LayoutUtils.layoutParams(getPanelWidth(), getTotalHeight()));

        int height = this.state == PanelState.COLLAPSED ?
            this.getCollapsedHeight() : this.getExpandedHeight();
        this.applyHeight(height);
    }

    /**
     * Without match-parent, the measured height is capped by the ratio. For example, measured 900
     * with available 2000 and ratio 0.4 gives min(900, 800) = 800.
     */
    final int getCollapsedHeight() {
        if (isMatchParent()) {
            return this.getAvailableHeight();
        }

        return Math.min(
            this.collapsedView.getMeasuredHeight(),
            this.getMaxHeight());
    }

    /**
     * With no expanded view, this falls back to the collapsed height, so drags and the total
     * height still have a valid value.
     */
    final int getExpandedHeight() {
        if (this.expandedView != null) {
            return Math.min(this.expandedView.getMeasuredHeight(), this.getMaxHeight());
        }

        return this.getCollapsedHeight();
    }

    private int getMaxHeight() {
        float ratio = isLandscape() ? this.landscapeRatio : this.portraitRatio;
        return (int) (this.getAvailableHeight() * ratio);
    }

    private int getTotalHeight() {
        return Math.max(this.getCollapsedHeight(), this.getExpandedHeight());
    }

    // Returns the current height of the panel based on the view y coordinate.
    private int getCurrentHeight() {
        // The inverse of the Y formula in applyHeight.
        return (int) (offset.top + this.getAvailableHeight() - this.getY());
    }

    // Returns the height where the panel can be resized.
    private int getAvailableHeight() {
        // Uses the stored orientation, not the current metrics. For example, a 1080 x 2400 display
        // in portrait with insets of 100 and 50 gives 2250.
        int panelHeight = this.isLandscape() ? this.getShortSide() : this.getLongSide();
        return panelHeight - offset.top - offset.bottom;
    }

    private int getPanelWidth() {
        return this.getShortSide();
    }

    private int getShortSide() {
        DisplayMetrics displayMetrics = this.activity.getResources().getDisplayMetrics();
        return Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    private int getLongSide() {
        DisplayMetrics displayMetrics = this.activity.getResources().getDisplayMetrics();
        return Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    private boolean isLandscape() {
        return this.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * The ratio is a float compared with the int -1, so only an exact -1 selects match-parent.
     */
    private boolean isMatchParent() {
        if (this.isLandscape()) {
            return this.landscapeRatio == LayoutParams.MATCH_PARENT;
        } else {
            return this.portraitRatio == LayoutParams.MATCH_PARENT;
        }
    }

    /**
     * Runs when a collapse animation ends, so the expanded view stays visible while the panel
     * shrinks.
     */
    private void onCollapsed() {
        if (this.expandedView != null) {
            this.expandedView.setVisibility(GONE);
        }

        this.collapsedView.setVisibility(VISIBLE);
        this.setState(PanelState.COLLAPSED);
    }

    private void onExpanded() {
        this.setState(PanelState.EXPANDED);
    }

    /**
     * Unregisters the configuration callbacks before detaching, so a detached panel stops reacting
     * to rotations.
     */
    private void removeFromActivity() {
        this.activity.unregisterComponentCallbacks(this);
        ViewGroup content = this.activity.findViewById(android.R.id.content);
        content.removeView(this);
    }

    /**
     * Adds a {@link StateListener}.
     *
     * @param stateListener Instance to be added.
     */
    public void addStateChangeListener(StateListener stateListener) {
        if (!this.stateListeners.contains(stateListener)) {
            this.stateListeners.add(stateListener);
        }
    }

    /**
     * Removes the {@link SlidingPanel} and closes the overlay.
     */
    public void close() {
        this.animateHeight(0, this::removeFromActivity);
    }

    /**
     * Collapses the {@link SlidingPanel}.
     */
    public void collapse() {
        // Unlike expand, this does not change visibility up front. onCollapsed swaps the views
        // when the animation ends.
        this.animateHeight(this.getCollapsedHeight(), this::onCollapsed);
    }

    /**
     * Expands the {@link SlidingPanel}.
     */
    public void expand() {
        // Does nothing when there is no expanded view. Otherwise the views are swapped before the
        // animation, so the expanded content grows into place.
        if (this.expandedView != null) {
            this.collapsedView.setVisibility(GONE);
            this.expandedView.setVisibility(VISIBLE);
            this.animateHeight(this.getExpandedHeight(), this::onExpanded);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // Only a change of orientation triggers work. During show, the relayout is deferred
        // because the container may not exist yet.
        if (configuration.orientation != this.orientation) {
            this.orientation = configuration.orientation;

            if (this.showing) {
                this.pendingRelayout = true;
            } else {
                this.relayout();
            }
        }
    }

    @Override
    public void onLowMemory() {
        // Nothing to do here.
    }

    /**
     * Shows the {@link SlidingPanel} on top of Android navigation bar.
     *
     * @param collapsedView {@link View} to be set at the collapsed state.
     * @param expandedView {@link View} to be set at the expanded state.
     * @param portraitRatio Maximum height ratio in portrait mode.
     * @param landscapeRatio Maximum height ratio in landscape mode.
     */
    public void show(View collapsedView, View expandedView, float portraitRatio, float landscapeRatio) {
        this.showing = true;
        this.collapsedView = collapsedView;
        this.expandedView = expandedView;
        this.portraitRatio = portraitRatio;
        this.landscapeRatio = landscapeRatio;
        this.orientation = this.activity.getResources().getConfiguration().orientation;

        // From here on, onConfigurationChanged can fire, which is why showing was set first.
        this.activity.registerComponentCallbacks(this);

        // Setup the collapsed view.
        collapsedView.setLayoutParams(isMatchParent() ?
            LayoutUtils.layoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT) :
            LayoutUtils.layoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Measuring is needed now because getTotalHeight below reads the measured heights.
        collapsedView.measure(
            View.MeasureSpec.makeMeasureSpec(getPanelWidth(), View.MeasureSpec.AT_MOST),
            View.MeasureSpec.UNSPECIFIED);
        this.setupTouch(collapsedView);
        // The collapsed view stays hidden until onCollapsed shows it when the first collapse
        // animation ends.
        collapsedView.setVisibility(View.GONE);

        if (expandedView != null) {
            expandedView.setLayoutParams(LayoutUtils.layoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            expandedView.measure(
                View.MeasureSpec.makeMeasureSpec(getPanelWidth(), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.UNSPECIFIED);
            this.setupTouch(expandedView);
            expandedView.setVisibility(View.GONE);
        }

        this.container = new RelativeLayout(this.activity);
        this.container.setLayoutParams(LayoutUtils.layoutParams(getPanelWidth(), getTotalHeight()));
        this.container.setGravity(Gravity.TOP);
        this.container.setBackground(this.expandedBackground);
        this.container.addView(collapsedView);

        if (expandedView != null) {
            this.container.addView(expandedView);
            // The handle is added last, so it is drawn above both views, which all sit at the
            // container's top.
            LinearLayout handle = createHandle();
            this.container.addView(handle);
        }

        LinearLayout root = new LinearLayout(this.activity);
        root.setLayoutParams(LayoutUtils.layoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.addView(this.container);

        // A 500-pixel block in the panel colour sits below the container inside root.
        View expandedMarginView = LayoutUtils.createViewWithParams(
            this.activity,
            LayoutUtils.layoutParams(getPanelWidth(), 500));
        expandedMarginView.setBackgroundColor(this.colorResolver.getColor(BACKGROUND_COLOR_KEY));
        root.addView(expandedMarginView);

        this.addView(root);

        // Places the panel at zero height, so the collapse that follows slides it up from the
        // bottom.
        this.applyHeight(0);

        this.collapse();

        // When insets arrive, applyInsets stores the offsets and animates again toward the current
        // state's height.
        InsetsUtils.applyWindowInsetsWith(
            this.activity,
            this.container,
            (view, top, bottom) -> this.applyInsets(view, top, bottom));

        this.showing = false;

        if (this.pendingRelayout) {
            this.relayout();
            this.pendingRelayout = false;
        }

        // The panel is attached to the content view only after it is fully built and sized.
        ViewGroup content = this.activity.findViewById(android.R.id.content);

        content.addView(this,
            LayoutUtils.layoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
