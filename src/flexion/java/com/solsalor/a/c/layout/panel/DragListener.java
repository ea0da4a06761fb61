package com.solsalor.a.c.layout.panel;

import android.view.MotionEvent;
import android.view.View;

/**
 * Drag listener implementation that resizes {@link SlidingPanel} on drag events.
 */
class DragListener implements View.OnTouchListener {

    /**
     * The starting point height that depends on whether the event
     * was triggered on the collapsed or expanded view.
     */
    private int startHeight;

    private float startY;
    private float lastDelta;
    private final RecentValues velocity; // The last values recently input to.
    private boolean dragging;
    final SlidingPanel panel;
    private final boolean secondary;

    /**
     * Initializes the listener with the current {@link SlidingPanel},
     * which will be sized based on the interactions.
     *
     * @param panel The sliding panel associated with this listener.
     * @param secondary True if the listener was attached on the expanded view, false otherwise.
     */
    DragListener(SlidingPanel panel, boolean secondary) {
        this.panel = panel;
        this.velocity = new RecentValues(4);
        this.secondary = secondary;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Raw screen Y, so moving the panel during the drag does not shift the reference point.
        float pageY = motionEvent.getRawY();

        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            this.startY = pageY;
            this.lastDelta = 0;
            // The start height depends on which view was touched: expanded height for the expanded
            // view, collapsed height otherwise.
            this.startHeight = this.secondary ? this.panel.getExpandedHeight()
                    : this.panel.getCollapsedHeight();
            this.dragging = true;

        } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            if (this.dragging) {
                // Positive when the finger moved up, which makes the panel taller.
                this.lastDelta = this.startY - pageY;
                this.panel.dragTo(this.startHeight, this.lastDelta);
                // Keeps recent positions so release speed is measured over the last few moves.
                this.velocity.add(pageY);
            }

        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            this.dragging = false;

            // E.g. moves at 500, 480, 460, 440 and release at 430 give 430 - 500 = -70; negative
            // means upward.
            float speed = pageY - this.velocity.firstOr(pageY);
            // A long drag or a fast release counts as a fling.
            boolean fling = Math.abs(this.lastDelta) > this.panel.dragThreshold
                    || Math.abs(speed) > this.panel.flingThreshold;

            // An upward fling expands, a downward one collapses; otherwise the panel returns to
            // its current state.
            boolean expand = fling ? speed < 0 : this.panel.state == PanelState.EXPANDED;

            if (expand) {
                this.panel.expand();
            } else {
                this.panel.collapse();
            }

            this.velocity.clear();
        } else {
            // Other actions, e.g. cancel, are not consumed.
            return false;
        }

        return true;
    }
}
