/*
 * Static entry point creating a FormattedTextView bound to the given formatter.
 */
package com.solsalor.text.markup;

import android.app.Activity;

public class RichTextFactory {

    public static FormattedTextView create(Activity activity, SpanFormatter formatter) {
        return new FormattedTextView(activity, formatter);
    }
}
