/*
 * Describes one span to attach: the object itself and its Spanned flags.
 */
package com.solsalor.text.markup.rule;

public interface SpanSpec {

    Object getSpan();

    int getFlags();

}
