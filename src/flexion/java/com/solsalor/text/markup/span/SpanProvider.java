/*
 * Factory for span objects; each create call yields the span to attach.
 */
package com.solsalor.text.markup.span;

public interface SpanProvider {
    Object create();
}
