package com.solsalor.ui.shape;

import com.solsalor.ui.layout.Insets;

/**
 * Nothing is stored, so every instance is alike whatever values built it.
 */
public final class ShapeParams {

    // The given values are not retained.
    public ShapeParams(int primaryColor, int secondaryColor, int strokeWidth, float ratio, Insets insets) {
    }

}
