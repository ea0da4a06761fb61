package com.m2.m2mod.avatar;

/**
 * Hears which entry of an AlertView was chosen; the cancel entry is AlertView.CANCELPOSITION.
 */
public interface OnItemClickListener {
    void onItemClick(Object o, int position);
}
