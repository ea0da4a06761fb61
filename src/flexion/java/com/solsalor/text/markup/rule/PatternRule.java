/*
 * Pairs a regex string with span specs keyed by capture group.
 */
package com.solsalor.text.markup.rule;

import android.util.SparseArray;

public interface PatternRule {

    String getPattern();

    SparseArray<SpanSpec> getSpanSpecs();

}
