/*
 * Contract for turning a plain string into styled, span-carrying text.
 */
package com.solsalor.text.markup;

import android.text.SpannableStringBuilder;

public interface SpanFormatter {

    SpannableStringBuilder format(String str);

}
