package com.solsalor.ui.layout;

/**
 * The fields are final, so an instance never changes after construction.
 */
public final class Insets {

    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    // Only the left value is kept; the other sides are always zero.
    public Insets(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = 0;
        this.right = 0;
        this.bottom = 0;
    }

}
