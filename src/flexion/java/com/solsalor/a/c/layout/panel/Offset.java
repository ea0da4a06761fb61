/*
 * Mutable top and bottom inset pair, in pixels, for the panel.
 */
package com.solsalor.a.c.layout.panel;

class Offset {
    int top;
    int bottom;

    public Offset(int top, int bottom) {
        this.top = top;
        this.bottom = bottom;
    }
}
