/*
 * Immutable start and end offsets of a text range to delete.
 */
package com.solsalor.text.markup;

class SpanRange {

    final int start;
    final int end;

    SpanRange(BbCodeFormatter bbCodeFormatter, int start, int end) {
        this.start = start;
        this.end = end;
    }
}
