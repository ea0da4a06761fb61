/*
 * Span spec that asks its provider for a span on each call and always returns the same fixed
 * flags.
 */
package com.solsalor.text.markup.rule;

import com.solsalor.text.markup.span.SpanProvider;

public class ProvidedSpanSpec implements SpanSpec {

    private final SpanProvider provider;
    private final int flags;

    public ProvidedSpanSpec(SpanProvider provider, int flags) {
        this.provider = provider;
        this.flags = flags;
    }

    /**
     * A new object per call lets each match carry its own span instance.
     */
    @Override
    public Object getSpan() {
        return provider.create();
    }

    @Override
    public int getFlags() {
        return flags;
    }
}
