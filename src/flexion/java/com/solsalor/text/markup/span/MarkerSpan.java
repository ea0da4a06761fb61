/*
 * Empty type whose instances mark capture groups for removal rather than styling.
 */
package com.solsalor.text.markup.span;

public class MarkerSpan {
}
