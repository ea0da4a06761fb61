/*
 * Rule built from a regex and from specs given in capture-group order.
 */
package com.solsalor.text.markup.rule;

import android.util.SparseArray;

public class SimplePatternRule implements PatternRule {

    private final String pattern;
    private final SparseArray<SpanSpec> specs;

    public SimplePatternRule(String pattern, SpanSpec... specs) {
        this.pattern = pattern;
        this.specs = new SparseArray<SpanSpec>();

        // Keys start at 1 because group 0 is the whole match, so the third spec styles group 3.
        for (int i = 0; i < specs.length; i++) {
            this.specs.put(i + 1, specs[i]);
        }
    }

    @Override
    public String getPattern() {
        return pattern;
    }

    @Override
    public SparseArray<SpanSpec> getSpanSpecs() {
        return this.specs;
    }

}
