/*
 * Creates a new bold StyleSpan on each call, so spans are never shared.
 */
package com.solsalor.text.markup.span;

import android.graphics.Typeface;
import android.text.style.StyleSpan;

public class BoldSpanProvider implements SpanProvider {

    @Override
    public Object create() {
        return new StyleSpan(Typeface.BOLD);
    }

}
