/*
 * Creates a new italic StyleSpan on each call, so spans are never shared.
 */
package com.solsalor.text.markup.span;

import android.graphics.Typeface;
import android.text.style.StyleSpan;

public class ItalicSpanProvider implements SpanProvider {

    @Override
    public Object create() {
        return new StyleSpan(Typeface.ITALIC);
    }

}
