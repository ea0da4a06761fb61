/*
 * Declares an empty final class with no fields, methods or state.
 */
package com.ralledor.core;

public final class Placeholder {
}
