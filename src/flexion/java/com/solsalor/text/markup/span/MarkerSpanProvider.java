/*
 * Supplies a new MarkerSpan so that a rule's group is deleted from the text.
 */
package com.solsalor.text.markup.span;

public class MarkerSpanProvider implements SpanProvider {

    @Override
    public Object create() {
        return new MarkerSpan();
    }

}
