/*
 * Declares an empty class with no fields or methods.
 */
package com.solsalor.ddpx.loading;

public class LoadingPlaceholder {
}
