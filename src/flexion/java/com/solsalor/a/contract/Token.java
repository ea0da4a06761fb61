/*
 * An empty interface with no methods, used only as a shared type.
 */
package com.solsalor.a.contract;

public interface Token {
}
