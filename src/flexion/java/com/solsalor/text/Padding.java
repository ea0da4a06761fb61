/*
 * Plain holder for four public inset values, one per side.
 */
package com.solsalor.text;

public class Padding {
    public int top, left, right, bottom;
}
