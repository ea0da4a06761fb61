/*
 * A checked exception with no message; ChannelInfo.getStorePageUri throws it when the Uri is null.
 */
package com.solsalor.ddpx.exception;

public class StorePageUriUnavailableException extends Exception {
}
