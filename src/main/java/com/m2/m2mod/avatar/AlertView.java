/*
 * Wraps an AlertDialog.Builder. The constructor merges the two entry arrays into one list and
 * wires the callbacks. show then creates the dialog and moves it to the bottom for ActionSheet
 * before displaying it.
 */
package com.m2.m2mod.avatar;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;

/**
 * A choice dialog: the destructive entries, then the others, then cancel. An action sheet sits at
 * the bottom of the screen. The listener gets the entry's index in destructive + others, or
 * CANCELPOSITION.
 */
public class AlertView {
    public enum Style {
        ActionSheet,
        Alert
    }

    public static final int CANCELPOSITION = -1;

    private final Style style;
    private final AlertDialog.Builder builder;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, final OnItemClickListener onItemClickListener) {
        this.style = style;
        // A null array counts as empty.
        int nDestructive = destructive == null ? 0 : destructive.length;
        int nOthers = others == null ? 0 : others.length;
        String[] items = new String[nDestructive + nOthers];
        for (int i = 0; i < nDestructive; i++) {
            items[i] = destructive[i];
        }
        for (int i = 0; i < nOthers; i++) {
            // Indexes run on across both arrays: with two destructive entries and three others,
            // others[0] is index 2.
            items[nDestructive + i] = others[i];
        }

        builder = new AlertDialog.Builder(context).setTitle(title);
        if (items.length > 0) {
            builder.setItems(items, (dialog, which) -> {
                if (onItemClickListener != null) {
                    // this is the AlertView, because a lambda does not rebind this.
                    onItemClickListener.onItemClick(this, which);
                }
            });
        } else {
            // msg is used only when there are no entries.
            builder.setMessage(msg);
        }
        // Without cancel text there is no cancel button, and this listener never sends
        // CANCELPOSITION.
        if (cancel != null) {
            builder.setNegativeButton(cancel, (dialog, which) -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(this, CANCELPOSITION);
                }
            });
        }
    }

    public void show() {
        AlertDialog dialog = builder.create();
        // Gravity needs the created dialog's window, so it is set between create and show.
        if (style == Style.ActionSheet && dialog.getWindow() != null) {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
        }
        dialog.show();
    }
}
