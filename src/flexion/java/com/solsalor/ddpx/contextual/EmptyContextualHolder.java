/*
 * Declares an empty class with no fields or methods.
 */
package com.solsalor.ddpx.contextual;

public class EmptyContextualHolder {
}
