/*
 * Pairs a RelativeLayout with the button placed in it. Both are fixed at construction, so callers
 * can reach either one through a single object.
 */
package com.solsalor.ui.button;

import android.widget.RelativeLayout;

public class ItemHolder<T extends RadiantButton> {

    private final RelativeLayout layout;
    private final T item;

    public ItemHolder(RelativeLayout layout, T item) {
        this.layout = layout;
        this.item = item;
    }

    public RelativeLayout getLayout() {
        return layout;
    }

    public T getItem() {
        return item;
    }

}
